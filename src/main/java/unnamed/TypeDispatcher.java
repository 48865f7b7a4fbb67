/*
 * Gathers many unrelated single-method callbacks in one class, and an instance acts as whichever
 * interface its caller holds it as. The int kind is fixed at construction and changes behavior in
 * only two places: in configure, kind 1 registers one encoder table and every other kind registers
 * another, and in toString, kind 21 gives a fixed label. All other instance methods act the same
 * for every kind. Shared instances are built once in the static initializer, and sInstance is
 * filled lazily by initInstance under the class monitor, the same lock getOrCreate takes. The
 * static resolveFeatureGroup stands apart: it validates a session configuration's camera features
 * and resolves them into a group.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.preference.ListPreference;
import androidx.preference.Preference;

import com.offerlak.shops.R;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Apart from kind and the static fields, an instance holds no state. Each method's result
 * therefore depends only on its arguments, its kind and those statics, and one instance can serve
 * callers of several interfaces at once.
 */
public class TypeDispatcher implements ByteRangeCopier, ValueMapper, ModuleSelectionPolicy, EncoderConfig,
        ComponentFactory, ResultLogger, DiagnosticLogger, Versioned, InstanceProvider, CallHandler, SummaryProvider,
        SuccessContinuation, BufferWriter {

    /**
     * Set only by initInstance, and only while it is still null, always with kind 0; it stays null
     * until that first call.
     */
    public static TypeDispatcher sInstance;
    public static TypeDispatcher sAltInstance;

    /**
     * Prebuilt instances, one for each listed kind, created in the static initializer before any
     * static method or field of the class is first used. Because kind never changes after
     * construction, one of these gives the same behavior as a freshly built instance of that kind.
     */
    public static final TypeDispatcher KIND_1;
    public static final TypeDispatcher KIND_2;
    public static final TypeDispatcher KIND_3;
    public static final TypeDispatcher KIND_4;
    public static final TypeDispatcher KIND_5;
    public static final TypeDispatcher KIND_6;
    public static final TypeDispatcher KIND_7;
    public static final TypeDispatcher KIND_23;

    /**
     * Read only by configure (1 versus any other value) and toString (21 versus any other value).
     * For every other method the value has no effect.
     */
    public final int kind;

    public TypeDispatcher(int kind) {

        this.kind = kind;
    }

    /**
     * The second argument is not stored or read, so this builds the same object as the
     * one-argument constructor with that kind.
     */
    public TypeDispatcher(int kind, Object ignored) {
        this.kind = kind;
    }

    /**
     * Kind 14 is handled by the default branch in both configure and toString.
     */
    public TypeDispatcher() {
        this.kind = 14;
    }

    /**
     * Returns null when the config has neither required nor preferred features, or when resolution
     * reports the group unsupported. It throws IllegalArgumentException when an available feature
     * is undefined or a required feature lacks a dependency. Checks run in a fixed order, and a
     * later stage runs only while no earlier stage has produced a result. lensFacing must be
     * non-null because it is dereferenced for the log line before any check.
     */
    public static FeatureGroup resolveFeatureGroup(CameraInfo lensFacing, SessionConfig sessionConfig) {
        // Built before the early-return check, so this object is created even when the method then
        // returns null. It is used only at the resolve call below.
        FeatureGroup groupToBeResolved = new FeatureGroup(10, lensFacing);
        List preferredFeatures = (List) sessionConfig.preferredFeatures;
        CameraLog.debug("ResolvedFeatureGroup", "resolveFeatureGroup: sessionConfig = " + sessionConfig + ", lensFacing = " + lensFacing.getLensFacing());
        Set requiredFeatures = (Set) sessionConfig.requiredFeatures;
        // Example: required empty and preferred empty returns null with no warning. Required empty
        // but preferred [A] continues, and the required-dependency loop then simply does no
        // iterations.
        if (requiredFeatures.isEmpty() && preferredFeatures.isEmpty()) {
            return null;
        } else {
            List availableFeatures = (List) sessionConfig.availableFeatures;
            if (requiredFeatures.isEmpty() && preferredFeatures.isEmpty()) {
                FeatureGroupLog.warn("Must have at least one required or preferred feature");
                return null;
            } else {
                // Starts null, and each stage below runs only while it is still null, so the first
                // failing stage decides the outcome. For instance, when an undefined available
                // feature is found, neither dependency stage runs and resolve is never called.
                Object groupCheckResult = null;

                // Any feature with an undefined kind makes the group unsupported.
                Iterator iterator = availableFeatures.iterator();
                while (iterator.hasNext()) {
                    AvailableFeature it = (AvailableFeature) iterator.next();
                    // The UndefinedFeature keeps the offending feature, and the result handling below
                    // turns it into an IllegalArgumentException.
                    if (FeatureKinds.of(it) == FeatureKind.UNDEFINED) {
                        groupCheckResult = new UndefinedFeature(it);
                        break;
                    }
                }

                // Every required feature must have its dependencies present.
                if (groupCheckResult == null) {
                    Iterator requiredIterator = requiredFeatures.iterator();
                    while (requiredIterator.hasNext()) {
                        // A non-null MissingDependency names the missing feature and the feature that
                        // needs it, as shown by the message at the throw below.
                        MissingDependency missingDependency = FeatureGroup.missingDependency((GroupableFeature) requiredIterator.next(), availableFeatures);
                        if (missingDependency != null) {
                            groupCheckResult = missingDependency;
                            break;
                        }
                    }
                }

                // Preferred features with missing dependencies are dropped before resolving.
                if (groupCheckResult == null) {
                    // Keeps the preferred features in their original order and removes only those
                    // with a missing dependency. Example: preferred [A, B], where B's dependency
                    // is absent from the available list, gives [A] plus one debug line naming B's
                    // MissingDependency. Unlike the required-feature loop, this stage never fails
                    // the whole group.
                    ArrayList filteredPreferredFeatures = new ArrayList();
                    Iterator preferredIterator = preferredFeatures.iterator();
                    while (preferredIterator.hasNext()) {
                        Object element = preferredIterator.next();
                        MissingDependency missingDependency = FeatureGroup.missingDependency((GroupableFeature) element, availableFeatures);
                        if (missingDependency != null) {
                            CameraLog.debug("DefaultFeatureGroupResolver", "resolveFeatureGroup: filtered out preferred feature due to " + missingDependency);
                        } else {
                            filteredPreferredFeatures.add(element);
                        }
                    }

                    CameraLog.debug("DefaultFeatureGroupResolver", "resolveFeatureGroup: filteredPreferredFeatures = " + filteredPreferredFeatures);
                    // Reached only when every available feature is defined and every required
                    // feature has its dependencies. The value returned here is routed by the
                    // instanceof chain below like any earlier result.
                    groupCheckResult = groupToBeResolved.resolve(sessionConfig, filteredPreferredFeatures, 0, ChosenFeatures.NONE);
                }

                Object resolvedGroup;
                // A GroupSupported gives the resolved group and a GroupUnsupported gives null. An
                // UndefinedFeature or MissingDependency throws IllegalArgumentException, and any other
                // result type gives null after FeatureGroupLog.unknownResult.
                if (groupCheckResult instanceof GroupSupported) {
                    FeatureGroup resolved = ((GroupSupported) groupCheckResult).group;
                    CameraLog.debug("ResolvedFeatureGroup", "resolvedFeatureGroup = " + resolved);
                    resolvedGroup = resolved;
                } else if (groupCheckResult instanceof GroupUnsupported) {
                    FeatureGroupLog.warn("Feature group is not supported");
                    resolvedGroup = null;
                } else {
                    if (groupCheckResult instanceof UndefinedFeature) {
                        throw new IllegalArgumentException(((UndefinedFeature) groupCheckResult).feature + " is not supported");
                    }

                    if (!(groupCheckResult instanceof MissingDependency)) {
                        FeatureGroupLog.unknownResult();
                        resolvedGroup = null;
                    } else {
                        throw new IllegalArgumentException(((MissingDependency) groupCheckResult).missing + " must be added for " + ((MissingDependency) groupCheckResult).feature);
                    }
                }

                // The cast accepts null, so both the unsupported and unknown-result branches
                // return null without an exception.
                return (FeatureGroup) resolvedGroup;
            }
        }
    }

    /**
     * Synchronized on the class object, which is the same monitor getOrCreate locks. When two
     * threads race here, the second sees the first one's instance and returns without creating
     * another.
     */
    public static synchronized void initInstance() {
        if (sInstance == null) {
            sInstance = new TypeDispatcher(0);
        }

    }

    /**
     * Copies length bytes starting at offset. Example: offset 2 and length 3 call
     * copyOfRange(bytes, 2, 5) and return the elements at indices 2, 3 and 4.
     */
    @Override
    public byte[] copyBytes(byte[] bytes, int offset, int length) {
        // Arrays.copyOfRange pads the result with zeros when offset + length runs past the array's
        // end. It throws when offset is negative or beyond the array length. If offset + length
        // overflows int to a negative value, the end falls below the start and it throws
        // IllegalArgumentException.
        return Arrays.copyOfRange(bytes, offset, length + offset);
    }

    @Override
    public Object apply(Object value) {
        // Returns its argument unchanged after the cast. A null passes through, and any value that
        // is not a byte array throws ClassCastException.
        return (byte[]) value;
    }

    @Override
    public ModuleSelection selectModule(Context context, String moduleId, ModuleVersions versions) {
        // The remote version is asked for first, and a non-zero answer returns selection 1 at once
        // without querying the local version. Only when the remote version is 0 is the local
        // version read: non-zero sets selection to -1. When both are 0, selection keeps whatever
        // value ModuleSelection starts with. Example: remote 0 and local 5 returns localVersion 5
        // with selection -1.
        ModuleSelection selection = new ModuleSelection();
        selection.remoteVersion = versions.getRemoteVersion(context, moduleId, true);
        if (selection.remoteVersion != 0) {
            selection.selection = 1;
            return selection;
        }
        selection.localVersion = versions.getLocalVersion(context, moduleId);
        if (selection.localVersion != 0) {
            selection.selection = -1;
        }
        return selection;
    }

    /**
     * Double-checked creation of AppContextHolder.instance. The second read inside the lock stops two
     * racing callers from each building an AppContextHolder. The lock is the class, shared by every
     * instance.
     */
    public AppContextHolder getOrCreate(Context context) {
        // Double-checked lazy creation of the shared instance.
        AppContextHolder instance = AppContextHolder.instance;
        if (instance == null) {
            synchronized (TypeDispatcher.class) {
                instance = AppContextHolder.instance;
                if (instance == null) {
                    // If ContextUtils.getApplicationContext returns null, this throws before
                    // AppContextHolder.instance is assigned, so a later call tries again.
                    instance = new AppContextHolder(Objects.requireNonNull(ContextUtils.getApplicationContext(context)));
                    AppContextHolder.instance = instance;
                }
            }
        }
        // Once AppContextHolder.instance is assigned, every caller gets that same object,
        // whichever Context it passes in.
        return instance;
    }

    /**
     * Returns false for every input, including null and empty text.
     */
    public boolean isValid(CharSequence text) {
        return false;
    }

    /**
     * Kind 1 registers 20 pairs, covering ten encoders that are each bound to two classes. Any
     * other kind, including 0 and 14, takes the default branch and registers its 200 pairs. Both
     * branches return right after their last registration, so the two tables never mix in one
     * call.
     */
    @Override
    public void configure(EncoderRegistrar registrar) {
        switch (this.kind) {
            case 1:
                registrar.registerEncoder(u9.class, t5.a);
                registrar.registerEncoder(q6.class, t5.a);
                registrar.registerEncoder(ho0.class, a6.a);
                registrar.registerEncoder(w7.class, a6.a);
                registrar.registerEncoder(ul.class, u5.a);
                registrar.registerEncoder(v6.class, u5.a);
                registrar.registerEncoder(i2.class, s5.a);
                registrar.registerEncoder(n6.class, s5.a);
                registrar.registerEncoder(eo0.class, z5.a);
                registrar.registerEncoder(v7.class, z5.a);
                registrar.registerEncoder(mn.class, v5.a);
                registrar.registerEncoder(w6.class, v5.a);
                registrar.registerEncoder(wz.class, y5.a);
                registrar.registerEncoder(l7.class, y5.a);
                registrar.registerEncoder(vz.class, x5.a);
                registrar.registerEncoder(k7.class, x5.a);
                registrar.registerEncoder(ss0.class, b6.a);
                registrar.registerEncoder(y7.class, b6.a);
                registrar.registerEncoder(ez.class, w5.a);
                registrar.registerEncoder(j7.class, w5.a);
                return;
            default:
                registrar.registerEncoder(lq2.class, bd2.a);
                registrar.registerEncoder(wu2.class, dm2.a);
                registrar.registerEncoder(uq2.class, dd2.a);
                registrar.registerEncoder(zq2.class, id2.a);
                registrar.registerEncoder(xq2.class, gd2.a);
                registrar.registerEncoder(yq2.class, ld2.a);
                registrar.registerEncoder(ho2.class, x92.a);
                registrar.registerEncoder(fo2.class, v92.a);
                registrar.registerEncoder(op2.class, cc2.a);
                registrar.registerEncoder(ku2.class, tk2.a);
                registrar.registerEncoder(do2.class, s92.a);
                registrar.registerEncoder(bo2.class, q92.a);
                registrar.registerEncoder(js2.class, wg2.a);
                registrar.registerEncoder(vv2.class, jb2.a);
                registrar.registerEncoder(ip2.class, rb2.a);
                registrar.registerEncoder(ep2.class, gb2.a);
                registrar.registerEncoder(ks2.class, zg2.a);
                registrar.registerEncoder(hu2.class, mk2.a);
                registrar.registerEncoder(iu2.class, pk2.a);
                registrar.registerEncoder(gu2.class, kk2.a);
                registrar.registerEncoder(dr2.class, ce2.a);
                registrar.registerEncoder(uv2.class, y72.a);
                registrar.registerEncoder(er2.class, he2.a);
                registrar.registerEncoder(ys2.class, qh2.a);
                registrar.registerEncoder(bt2.class, wh2.a);
                registrar.registerEncoder(at2.class, vh2.a);
                registrar.registerEncoder(zs2.class, th2.a);
                registrar.registerEncoder(kt2.class, oi2.a);
                registrar.registerEncoder(lt2.class, qi2.a);
                registrar.registerEncoder(nt2.class, vi2.a);
                registrar.registerEncoder(mt2.class, si2.a);
                registrar.registerEncoder(cr2.class, zd2.a);
                registrar.registerEncoder(ot2.class, ej2.a);
                registrar.registerEncoder(pt2.class, hj2.a);
                registrar.registerEncoder(qt2.class, jj2.a);
                registrar.registerEncoder(rt2.class, mj2.a);
                registrar.registerEncoder(vt2.class, tj2.a);
                registrar.registerEncoder(ut2.class, wj2.a);
                registrar.registerEncoder(jt2.class, gi2.a);
                registrar.registerEncoder(vp2.class, pc2.a);
                registrar.registerEncoder(ht2.class, li2.a);
                registrar.registerEncoder(gt2.class, ii2.a);
                registrar.registerEncoder(it2.class, ni2.a);
                registrar.registerEncoder(ju2.class, rk2.a);
                registrar.registerEncoder(hv2.class, pm2.a);
                registrar.registerEncoder(hn2.class, k82.a);
                registrar.registerEncoder(dn2.class, f82.a);
                registrar.registerEncoder(bn2.class, c82.a);
                registrar.registerEncoder(fn2.class, h82.a);
                registrar.registerEncoder(jn2.class, q82.a);
                registrar.registerEncoder(in2.class, n82.a);
                registrar.registerEncoder(on2.class, t82.a);
                registrar.registerEncoder(qn2.class, w82.a);
                registrar.registerEncoder(sn2.class, d92.a);
                registrar.registerEncoder(un2.class, f92.a);
                registrar.registerEncoder(wn2.class, h92.a);
                registrar.registerEncoder(r22.class, l72.a);
                registrar.registerEncoder(w22.class, p72.a);
                registrar.registerEncoder(t22.class, o72.a);
                registrar.registerEncoder(tp2.class, kc2.a);
                registrar.registerEncoder(mo2.class, aa2.a);
                registrar.registerEncoder(xy1.class, g32.a);
                registrar.registerEncoder(vy1.class, j32.a);
                registrar.registerEncoder(cp2.class, ab2.a);
                registrar.registerEncoder(dz1.class, m32.a);
                registrar.registerEncoder(az1.class, n32.a);
                registrar.registerEncoder(g02.class, r42.a);
                registrar.registerEncoder(d02.class, t42.a);
                registrar.registerEncoder(jz1.class, q32.a);
                registrar.registerEncoder(gz1.class, w32.a);
                registrar.registerEncoder(d12.class, e52.a);
                registrar.registerEncoder(a12.class, g52.a);
                registrar.registerEncoder(l12.class, r52.a);
                registrar.registerEncoder(j12.class, s52.a);
                registrar.registerEncoder(p22.class, g72.a);
                registrar.registerEncoder(n22.class, i72.a);
                registrar.registerEncoder(q12.class, c62.a);
                registrar.registerEncoder(o12.class, f62.a);
                registrar.registerEncoder(u12.class, i62.a);
                registrar.registerEncoder(s12.class, l62.a);
                registrar.registerEncoder(pv2.class, bl2.a);
                registrar.registerEncoder(iv2.class, ca2.a);
                registrar.registerEncoder(mv2.class, wd2.a);
                registrar.registerEncoder(lv2.class, td2.a);
                registrar.registerEncoder(jv2.class, lb2.a);
                registrar.registerEncoder(ov2.class, yk2.a);
                registrar.registerEncoder(nv2.class, wk2.a);
                registrar.registerEncoder(qv2.class, el2.a);
                registrar.registerEncoder(kv2.class, ec2.a);
                registrar.registerEncoder(tv2.class, tm2.a);
                registrar.registerEncoder(sv2.class, vm2.a);
                registrar.registerEncoder(rv2.class, rm2.a);
                registrar.registerEncoder(mu2.class, il2.a);
                registrar.registerEncoder(pp2.class, hc2.a);
                registrar.registerEncoder(zp2.class, rc2.a);
                registrar.registerEncoder(zm2.class, z72.a);
                registrar.registerEncoder(kp2.class, ub2.a);
                registrar.registerEncoder(up2.class, nc2.a);
                registrar.registerEncoder(dp2.class, db2.a);
                registrar.registerEncoder(qo2.class, ha2.a);
                registrar.registerEncoder(so2.class, ka2.a);
                registrar.registerEncoder(oo2.class, ea2.a);
                registrar.registerEncoder(ep1.class, na2.a);
                registrar.registerEncoder(br2.class, qd2.a);
                registrar.registerEncoder(ar2.class, nd2.a);
                registrar.registerEncoder(ty1.class, y22.a);
                registrar.registerEncoder(zu2.class, jm2.a);
                registrar.registerEncoder(gv2.class, nm2.a);
                registrar.registerEncoder(av2.class, lm2.a);
                registrar.registerEncoder(xm2.class, v72.a);
                registrar.registerEncoder(ye1.class, n92.a);
                registrar.registerEncoder(yn2.class, l92.a);
                registrar.registerEncoder(a81.class, j92.a);
                registrar.registerEncoder(gs2.class, mg2.a);
                registrar.registerEncoder(is2.class, ug2.a);
                registrar.registerEncoder(hs2.class, og2.a);
                registrar.registerEncoder(c02.class, m42.a);
                registrar.registerEncoder(zz1.class, n42.a);
                registrar.registerEncoder(ls2.class, bh2.a);
                registrar.registerEncoder(os2.class, hh2.a);
                registrar.registerEncoder(ms2.class, dh2.a);
                registrar.registerEncoder(ns2.class, fh2.a);
                registrar.registerEncoder(u02.class, v42.a);
                registrar.registerEncoder(s02.class, y42.a);
                registrar.registerEncoder(ru2.class, tl2.a);
                registrar.registerEncoder(qu2.class, sl2.a);
                registrar.registerEncoder(xu2.class, fm2.a);
                registrar.registerEncoder(yu2.class, hm2.a);
                registrar.registerEncoder(ct2.class, zh2.a);
                registrar.registerEncoder(ft2.class, ei2.a);
                registrar.registerEncoder(dt2.class, ai2.a);
                registrar.registerEncoder(et2.class, ci2.a);
                registrar.registerEncoder(mp2.class, zb2.a);
                registrar.registerEncoder(te.class, l52.a);
                registrar.registerEncoder(f12.class, o52.a);
                registrar.registerEncoder(lp2.class, wb2.a);
                registrar.registerEncoder(hp2.class, nb2.a);
                registrar.registerEncoder(ps2.class, jh2.a);
                registrar.registerEncoder(rs2.class, oh2.a);
                registrar.registerEncoder(qs2.class, mh2.a);
                registrar.registerEncoder(z02.class, z42.a);
                registrar.registerEncoder(x02.class, c52.a);
                registrar.registerEncoder(wr2.class, pf2.a);
                registrar.registerEncoder(xr2.class, rf2.a);
                registrar.registerEncoder(yr2.class, uf2.a);
                registrar.registerEncoder(tz1.class, c42.a);
                registrar.registerEncoder(qz1.class, d42.a);
                registrar.registerEncoder(tr2.class, hf2.a);
                registrar.registerEncoder(ur2.class, kf2.a);
                registrar.registerEncoder(vr2.class, mf2.a);
                registrar.registerEncoder(oz1.class, y32.a);
                registrar.registerEncoder(gt1.class, a42.a);
                registrar.registerEncoder(zr2.class, wf2.a);
                registrar.registerEncoder(as2.class, yf2.a);
                registrar.registerEncoder(bs2.class, bg2.a);
                registrar.registerEncoder(cs2.class, dg2.a);
                registrar.registerEncoder(yz1.class, g42.a);
                registrar.registerEncoder(uz1.class, k42.a);
                registrar.registerEncoder(ou2.class, kl2.a);
                registrar.registerEncoder(nu2.class, ml2.a);
                registrar.registerEncoder(aq2.class, tc2.a);
                registrar.registerEncoder(eq2.class, xc2.a);
                registrar.registerEncoder(cq2.class, vc2.a);
                registrar.registerEncoder(gq2.class, zc2.a);
                registrar.registerEncoder(wt2.class, yj2.a);
                registrar.registerEncoder(xt2.class, bk2.a);
                registrar.registerEncoder(e22.class, t62.a);
                registrar.registerEncoder(c22.class, w62.a);
                registrar.registerEncoder(su2.class, vl2.a);
                registrar.registerEncoder(st2.class, oj2.a);
                registrar.registerEncoder(tt2.class, rj2.a);
                registrar.registerEncoder(z12.class, m62.a);
                registrar.registerEncoder(x12.class, q62.a);
                registrar.registerEncoder(pu2.class, ql2.a);
                registrar.registerEncoder(sr2.class, le2.a);
                registrar.registerEncoder(nr2.class, ff2.a);
                registrar.registerEncoder(kr2.class, ye2.a);
                registrar.registerEncoder(jr2.class, we2.a);
                registrar.registerEncoder(lr2.class, af2.a);
                registrar.registerEncoder(mr2.class, cf2.a);
                registrar.registerEncoder(ir2.class, ue2.a);
                registrar.registerEncoder(fr2.class, je2.a);
                registrar.registerEncoder(hr2.class, qe2.a);
                registrar.registerEncoder(gr2.class, oe2.a);
                registrar.registerEncoder(es2.class, ig2.a);
                registrar.registerEncoder(zo2.class, ua2.a);
                registrar.registerEncoder(ds2.class, fg2.a);
                registrar.registerEncoder(fs2.class, kg2.a);
                registrar.registerEncoder(xo2.class, sa2.a);
                registrar.registerEncoder(ap2.class, xa2.a);
                registrar.registerEncoder(lu2.class, gl2.a);
                registrar.registerEncoder(du2.class, dk2.a);
                registrar.registerEncoder(vu2.class, bm2.a);
                registrar.registerEncoder(fu2.class, hk2.a);
                registrar.registerEncoder(eu2.class, fk2.a);
                registrar.registerEncoder(tu2.class, xl2.a);
                registrar.registerEncoder(k22.class, z62.a);
                registrar.registerEncoder(h22.class, d72.a);
                registrar.registerEncoder(uu2.class, zl2.a);
                registrar.registerEncoder(vo2.class, qa2.a);
                return;
        }

    }

    /**
     * Each call builds a new LightweightRunner around whatever Executor the container supplies for
     * the qualified type. Whether runners from separate calls share one executor depends on that
     * container binding.
     */
    @Override
    public Object create(ComponentContainer container) {
        // The Executor is looked up under the Lightweight qualifier, not as a plain Executor, so an
        // unqualified Executor binding is not picked.
        QualifiedType qualifiedExecutor = new QualifiedType(Lightweight.class, Executor.class);
        Executor executor = (Executor) container.get(qualifiedExecutor);
        return new LightweightRunner(executor);
    }

    @Override
    public void logDiagnosticCompressed() {
        // Uses the same log tag as logResult, so both kinds of output can be filtered together.
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED");
    }

    /**
     * The throwable argument is read only for codes 6, 7 and 8, and there it must be null or a
     * Throwable, or the cast throws ClassCastException. For every other code it is ignored.
     */
    @Override
    public void logResult(int resultCode, Object throwable) {
        String message;
        // Code 9 shares the default branch, so it and any code not listed (such as 0 or 12) log an
        // empty message at debug level. Case 11 is the last label, so it needs no break to reach
        // the level check below.
        switch (resultCode) {
            case 1:
                message = "RESULT_INSTALL_SUCCESS";
                break;
            case 2:
                message = "RESULT_ALREADY_INSTALLED";
                break;
            case 3:
                message = "RESULT_UNSUPPORTED_ART_VERSION";
                break;
            case 4:
                message = "RESULT_NOT_WRITABLE";
                break;
            case 5:
                message = "RESULT_DESIRED_FORMAT_UNSUPPORTED";
                break;
            case 6:
                message = "RESULT_BASELINE_PROFILE_NOT_FOUND";
                break;
            case 7:
                message = "RESULT_IO_EXCEPTION";
                break;
            case 8:
                message = "RESULT_PARSE_EXCEPTION";
                break;
            case 9:
            default:
                message = "";
                break;
            case 10:
                message = "RESULT_INSTALL_SKIP_FILE_SUCCESS";
                break;
            case 11:
                message = "RESULT_DELETE_SKIP_FILE_SUCCESS";
        }

        // Example: code 7 logs "RESULT_IO_EXCEPTION" at error level with the throwable attached,
        // while code 2 logs "RESULT_ALREADY_INSTALLED" at debug level with no throwable.
        if (resultCode == 6 || resultCode == 7 || resultCode == 8) {
            Log.e("ProfileInstaller", message, (Throwable) throwable);
        } else {
            Log.d("ProfileInstaller", message);
        }

    }

    @Override
    public int getVersion() {
        // The same constant for every kind, independent of any state.
        return 2;
    }

    @Override
    public String toString() {
        // Only kind 21 has its own label; every other kind, including all the prebuilt constants,
        // falls back to Object's class-and-hash form.
        switch (this.kind) {

            default:
                return super.toString();
            case 21:
                return "SharingStarted.Lazily";
        }
    }

    @Override
    public Object get() {
        // Every call creates a new single-thread executor, so SerialRunners from separate calls
        // run on separate threads. Work given to one runner is run one task at a time, in
        // submission order.
        Executor executor = Executors.newSingleThreadExecutor();
        return new SerialRunner(executor);
    }

    @Override
    public CharSequence getSummary(Preference preference) {
        // The preference must be a ListPreference, or the cast throws ClassCastException.
        ListPreference pref = (ListPreference) preference;
        CharSequence text = pref.getEntry();
        // TextUtils.isEmpty is true for both null and zero-length text. So a preference with no
        // selected entry, or one whose entry is an empty string, shows the not_set string resource
        // from its own context.
        return TextUtils.isEmpty(text) ? pref.getContext().getString(R.string.not_set) : text;
    }

    /**
     * The method never reads the call, so every method name is answered the same way.
     */
    @Override
    public void onMethodCall(ChannelCall call, ReplyTarget result) {
        // Every call is answered with null through the ChannelReply result, whatever the call
        // contains. The result must be a ChannelReply.
        ((ChannelReply) result).success(null);
    }

    @Override
    public Task then(Object value) {
        // Example results: a null Bundle gives a completed task holding null through the else
        // branch. A Bundle with the key gives a task holding null. Any other Bundle is passed
        // through unchanged.
        Bundle b = (Bundle) value;
        // Checking for null first keeps containsKey from being called on a missing Bundle.
        if (b != null && b.containsKey("google.messenger")) {
            return fo2.forResult(null);
        } else {
            return fo2.forResult(b);
        }
    }

    @Override
    public void writeTo(ByteBuffer byteBuffer, CodecResultCallback codecResultCallback) {
        Objects.requireNonNull(byteBuffer);
    }

    static {
        // Runs once, when the class is initialized, before initInstance or any other static member
        // can be used. Each constant therefore exists for the whole life of the class.
        KIND_1 = new TypeDispatcher(1);
        KIND_2 = new TypeDispatcher(2);
        KIND_3 = new TypeDispatcher(3);
        KIND_4 = new TypeDispatcher(4);
        KIND_5 = new TypeDispatcher(5);
        KIND_6 = new TypeDispatcher(6);
        KIND_7 = new TypeDispatcher(7);
        KIND_23 = new TypeDispatcher(23);
    }


}

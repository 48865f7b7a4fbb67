/*
 * Declares the registrar that takes a class and an encoder, and a table of empty classes and
 * single-constant enums that registration pairs up. The empty classes have no fields or methods,
 * so they can only be told apart by their Class objects. Each enum supplies one instance that the
 * JVM creates once, when that enum type is first initialized. Nothing here checks a pairing; the
 * order of registrations, and what a second registration for the same class does, rest with the
 * registrar's implementation.
 */
package unnamed;

/** The registrar that TypeDispatcher.configure fills: each class gets its encoder. */
interface EncoderRegistrar {
    /**
     * The wildcard type parameter accepts any Class, and encoder is an untyped Object, so the
     * compiler cannot catch an encoder paired with the wrong class.
     */
    void registerEncoder(Class<?> type, Object encoder);
}

// The encoder registration table of TypeDispatcher.configure: the classes are marker types (fo2 is in
// PlayServices.java), and each enum's single constant a is the shared encoder instance.
class u9{} class q6{} class ho0{} class w7{} class ul{} class v6{} class i2{} class n6{} class eo0{} class v7{}
/**
 * These classes are package-private with no members, so each has only the implicit no-argument
 * constructor, and code outside the package cannot name them.
 */
class mn{} class w6{} class wz{} class l7{} class vz{} class k7{} class ss0{} class y7{} class ez{} class j7{}
class lq2{} class wu2{} class uq2{} class zq2{} class xq2{} class yq2{} class ho2{} class op2{} class ku2{}
class do2{} class bo2{} class js2{} class vv2{} class ip2{} class ep2{} class ks2{} class hu2{} class iu2{}
class gu2{} class dr2{} class uv2{} class er2{} class ys2{} class bt2{} class at2{} class zs2{} class kt2{}
class lt2{} class nt2{} class mt2{} class cr2{} class ot2{} class pt2{} class qt2{} class rt2{} class vt2{}
class ut2{} class jt2{} class vp2{} class ht2{} class gt2{} class it2{} class ju2{} class hv2{} class hn2{}
class dn2{} class bn2{} class fn2{} class jn2{} class in2{} class on2{} class qn2{} class sn2{} class un2{}
/**
 * Each marker class is a distinct type, so no two of their Class objects are equal even though
 * their bodies are identical; that is what lets each one stand for a separate entry.
 */
class wn2{} class r22{} class w22{} class t22{} class tp2{} class mo2{} class xy1{} class vy1{} class cp2{}
class dz1{} class az1{} class g02{} class d02{} class jz1{} class gz1{} class d12{} class a12{} class l12{}
class j12{} class p22{} class n22{} class q12{} class o12{} class u12{} class s12{} class pv2{} class iv2{}
class mv2{} class lv2{} class jv2{} class ov2{} class nv2{} class qv2{} class kv2{} class tv2{} class sv2{}
class rv2{} class mu2{} class pp2{} class zp2{} class zm2{} class kp2{} class up2{} class dp2{} class qo2{}
class so2{} class oo2{} class ep1{} class br2{} class ar2{} class ty1{} class zu2{} class gv2{} class av2{}
class xm2{} class ye1{} class yn2{} class a81{} class gs2{} class is2{} class hs2{} class c02{} class zz1{}
class ls2{} class os2{} class ms2{} class ns2{} class u02{} class s02{} class ru2{} class qu2{} class xu2{}
class yu2{} class ct2{} class ft2{} class dt2{} class et2{} class mp2{} class te{} class f12{} class lp2{}
class hp2{} class ps2{} class rs2{} class qs2{} class z02{} class x02{} class wr2{} class xr2{} class yr2{}
class tz1{} class qz1{} class tr2{} class ur2{} class vr2{} class oz1{} class gt1{} class zr2{} class as2{}
class bs2{} class cs2{} class yz1{} class uz1{} class ou2{} class nu2{} class aq2{} class eq2{} class cq2{}
class gq2{} class wt2{} class xt2{} class e22{} class c22{} class su2{} class st2{} class tt2{} class z12{}
class x12{} class pu2{} class sr2{} class nr2{} class kr2{} class jr2{} class lr2{} class mr2{} class ir2{}
class fr2{} class hr2{} class gr2{} class es2{} class zo2{} class ds2{} class fs2{} class xo2{} class ap2{}
class lu2{} class du2{} class vu2{} class fu2{} class eu2{} class tu2{} class k22{} class h22{} class uu2{}
/**
 * Declaring a class here registers nothing; only a registerEncoder call pairs it with an encoder.
 */
class vo2{}

/**
 * Every enum here has exactly one constant, a. The language allows no other instances: there is no
 * public constructor, reflection cannot create enum instances, and serialization keeps identity,
 * so every read of a gives the same object.
 */
enum t5{a} enum a6{a} enum u5{a} enum s5{a} enum z5{a} enum v5{a} enum y5{a} enum x5{a} enum b6{a} enum w5{a}
enum bd2{a} enum dm2{a} enum dd2{a} enum id2{a} enum gd2{a} enum ld2{a} enum x92{a} enum v92{a} enum cc2{a}
enum tk2{a} enum s92{a} enum q92{a} enum wg2{a} enum jb2{a} enum rb2{a} enum gb2{a} enum zg2{a} enum mk2{a}
enum pk2{a} enum kk2{a} enum ce2{a} enum y72{a} enum he2{a} enum qh2{a} enum wh2{a} enum vh2{a} enum th2{a}
enum oi2{a} enum qi2{a} enum vi2{a} enum si2{a} enum zd2{a} enum ej2{a} enum hj2{a} enum jj2{a} enum mj2{a}
enum tj2{a} enum wj2{a} enum gi2{a} enum pc2{a} enum li2{a} enum ii2{a} enum ni2{a} enum rk2{a} enum pm2{a}
enum k82{a} enum f82{a} enum c82{a} enum h82{a} enum q82{a} enum n82{a} enum t82{a} enum w82{a} enum d92{a}
enum f92{a} enum h92{a} enum l72{a} enum p72{a} enum o72{a} enum kc2{a} enum aa2{a} enum g32{a} enum j32{a}
enum ab2{a} enum m32{a} enum n32{a} enum r42{a} enum t42{a} enum q32{a} enum w32{a} enum e52{a} enum g52{a}
enum r52{a} enum s52{a} enum g72{a} enum i72{a} enum c62{a} enum f62{a} enum i62{a} enum l62{a} enum bl2{a}
/**
 * An enum's constants are created during its class initialization, which the JVM runs once and
 * thread-safely, so the shared instance needs no extra locking to be created.
 */
enum ca2{a} enum wd2{a} enum td2{a} enum lb2{a} enum yk2{a} enum wk2{a} enum el2{a} enum ec2{a} enum tm2{a}
enum vm2{a} enum rm2{a} enum il2{a} enum hc2{a} enum rc2{a} enum z72{a} enum ub2{a} enum nc2{a} enum db2{a}
enum ha2{a} enum ka2{a} enum ea2{a} enum na2{a} enum qd2{a} enum nd2{a} enum y22{a} enum jm2{a} enum nm2{a}
enum lm2{a} enum v72{a} enum n92{a} enum l92{a} enum j92{a} enum mg2{a} enum ug2{a} enum og2{a} enum m42{a}
enum n42{a} enum bh2{a} enum hh2{a} enum dh2{a} enum fh2{a} enum v42{a} enum y42{a} enum tl2{a} enum sl2{a}
enum fm2{a} enum hm2{a} enum zh2{a} enum ei2{a} enum ai2{a} enum ci2{a} enum zb2{a} enum l52{a} enum o52{a}
enum wb2{a} enum nb2{a} enum jh2{a} enum oh2{a} enum mh2{a} enum z42{a} enum c52{a} enum pf2{a} enum rf2{a}
enum uf2{a} enum c42{a} enum d42{a} enum hf2{a} enum kf2{a} enum mf2{a} enum y32{a} enum a42{a} enum wf2{a}
enum yf2{a} enum bg2{a} enum dg2{a} enum g42{a} enum k42{a} enum kl2{a} enum ml2{a} enum tc2{a} enum xc2{a}
enum vc2{a} enum zc2{a} enum yj2{a} enum bk2{a} enum t62{a} enum w62{a} enum vl2{a} enum oj2{a} enum rj2{a}
enum m62{a} enum q62{a} enum ql2{a} enum le2{a} enum ff2{a} enum ye2{a} enum we2{a} enum af2{a} enum cf2{a}
enum ue2{a} enum je2{a} enum qe2{a} enum oe2{a} enum ig2{a} enum ua2{a} enum fg2{a} enum kg2{a} enum sa2{a}
enum xa2{a} enum gl2{a} enum dk2{a} enum bm2{a} enum hk2{a} enum fk2{a} enum xl2{a} enum z62{a} enum d72{a}
/**
 * Like every enum in this table, this one adds nothing beyond what all enums inherit, such as
 * name() and ordinal(); the ordinal of its constant a is 0.
 */
enum zl2{a} enum qa2{a}

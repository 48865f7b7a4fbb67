package unnamed

/** A source of protobuf message infos. */
interface MessageInfoLookup

/** Kind 0 is the default source, kind 1 the placeholder for a failed reflective lookup. */
class MessageInfoSource(val kind: Int) : MessageInfoLookup {
    companion object {
        /**
         * This is a single shared instance. MessageInfoSource has no equals, so compare kinds
         * rather than objects.
         */
        @JvmField val DEFAULT = MessageInfoSource(0)
    }
}

/** Consults its delegates in order. */
class CompositeInfoLookup {
    @JvmField var delegates: Array<MessageInfoLookup> = emptyArray()
}

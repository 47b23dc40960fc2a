package unnamed;

import java.util.Objects;

public final class CreateSegmentFunction extends MethodReferenceBase implements BinaryFunction {

    /**
     * A single shared instance. The name and signature strings identify the referenced
     * createSegment method.
     */
    public static final CreateSegmentFunction CREATE_SEGMENT_FUNCTION = new CreateSegmentFunction(2, ChannelSupport.class,
            "createSegment", "createSegment(JLkotlinx/coroutines/channels/ChannelSegment;)Lkotlinx/coroutines/channels/ChannelSegment;", 1);

    @Override
    public final Object invoke(Object p1, Object p2) {
        long p0 = ((Number) p1).longValue();
        SegmentNode segment = (SegmentNode) p2;
        SegmentNode defaultNode = ChannelSupport.DEFAULT_NODE;
        // The first argument must be a Number. segment.owner must not be null, otherwise
        // NullPointerException.
        return new SegmentNode(p0, segment, Objects.requireNonNull(segment.owner), 0);
    }

    public CreateSegmentFunction(int arguments, Class owner, String name,
                                 String signature, int flags) {
        super(arguments, owner, name, signature, flags);
    }
}

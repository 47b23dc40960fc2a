/*
 * A shared Kotlin function-reference object for BufferedChannelKt.createSegment. Given a segment
 * id and a previous segment, it builds the next ChannelSegment on the same channel as that
 * previous segment.
 */
package unnamed;

import java.util.Objects;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlinx.coroutines.channels.BufferedChannelKt;
import kotlinx.coroutines.channels.ChannelSegment;

public final class CreateSegmentFunction extends FunctionReferenceImpl implements Function2 {

    /**
     * Arity 2, the owner class, the name and the JVM signature describe the referenced function to
     * FunctionReferenceImpl; the last argument is the reference flags.
     */
    public static final CreateSegmentFunction CREATE_SEGMENT_FUNCTION = new CreateSegmentFunction(2, BufferedChannelKt.class,
            "createSegment", "createSegment(JLkotlinx/coroutines/channels/ChannelSegment;)Lkotlinx/coroutines/channels/ChannelSegment;", 1);

    @Override
    public final Object invoke(Object p1, Object p2) {
        // The first argument arrives boxed and must be a Number. The previous segment's channel
        // must be non-null or requireNonNull throws, and the new segment is built with 0 as its
        // final argument.
        long p0 = ((Number) p1).longValue();
        ChannelSegment segment = (ChannelSegment) p2;
        return new ChannelSegment(p0, segment, Objects.requireNonNull(segment.getChannel()), 0);
    }

    public CreateSegmentFunction(int arguments, Class owner, String name,
                                 String signature, int flags) {
        super(arguments, owner, name, signature, flags);
    }
}

package unnamed;

/**
 * Adds a resolve step and a continuation-based canHandle check to ResolverBase.
 */
public interface Resolver extends ResolverBase {
    Object resolve(DispatchMode mode, ResolveBlock block, BaseSuspendLambda continuation);

    Boolean canHandle(Continuation3 continuation);
}

/*
 * Empty abstract base that adds nothing to AbstractListItem.
 */
package unnamed;

public abstract class AbstractTaskBase extends AbstractListItem {}

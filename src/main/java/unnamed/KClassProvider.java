/*
 * Anything that can hand back the Java Class it stands for.
 */
package unnamed;

public interface KClassProvider {
    Class getJClass();
}

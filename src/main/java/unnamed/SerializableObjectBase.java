/*
 * Final ObjectBase subclass marked Serializable, adding no members of its own.
 */
package unnamed;

import java.io.Serializable;

public final class SerializableObjectBase extends ObjectBase implements Serializable {
}

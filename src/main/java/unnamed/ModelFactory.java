/*
 * Creates a StoredModel from a class, with or without Extras, through three methods.
 */
package unnamed;

public interface ModelFactory {
    StoredModel createFor(ModelClass modelClass, Extras extras);

    StoredModel create(Class modelClass, Extras extras);

    StoredModel create(Class modelClass);
}

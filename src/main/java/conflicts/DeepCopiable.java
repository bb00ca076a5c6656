/*
 * Declares a clone method that returns the implementing type.
 */
package conflicts;

public interface DeepCopiable<T> {
	public T clone();
}

package nils.visualisator5000;

/**
 * Mutable box for one value of type T; value starts null.
 */
public class Holder<T>
{
	/**
	 * The held value.
	 */
	public T value;
}

/*
 * Sends a text message to whatever analytics backend implements it.
 */
package nils.visualisator5000;

public interface IAnalyticsProvider {
	void Track(String message);
}

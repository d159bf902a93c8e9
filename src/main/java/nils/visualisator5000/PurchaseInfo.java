/*
 * Purchase state: a flag that starts false and a price string that starts as "0.0".
 */
package nils.visualisator5000;

public class PurchaseInfo {
	public boolean m_Purchased = false;
	public String m_sPrice = new String("0.0");
}

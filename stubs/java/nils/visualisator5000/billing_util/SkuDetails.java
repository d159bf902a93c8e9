// Stand-in for the Google Play in-app billing sample's SkuDetails: an item's price as the store shows it.
package nils.visualisator5000.billing_util;

public class SkuDetails {
	protected String m_Price;

	SkuDetails(String price)
	{
		m_Price = price;
	}

	public String getPrice()
	{
		return m_Price;
	}
}

// Stand-in for the Google Play in-app billing sample's Purchase: a bought item. The billing stand-in never makes one.
package nils.visualisator5000.billing_util;

public class Purchase {
	protected String m_Sku;

	public Purchase(String sku)
	{
		m_Sku = sku;
	}

	public String getSku()
	{
		return m_Sku;
	}
}

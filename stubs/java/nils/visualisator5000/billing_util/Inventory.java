// Stand-in for the Google Play in-app billing sample's Inventory: the items' details and the purchases the store
// knows of. The stand-in's store knows of no purchase.
package nils.visualisator5000.billing_util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
	protected final Map<String, SkuDetails> m_SkuDetails = new HashMap<String, SkuDetails>();

	public SkuDetails getSkuDetails(String sku)
	{
		return m_SkuDetails.get(sku);
	}

	public Purchase getPurchase(String sku)
	{
		return null;
	}
}

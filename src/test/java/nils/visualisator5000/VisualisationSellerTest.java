/*
 * Tests VisualisationSeller against the billing helper here, which always reports unpaid and fails
 * every sale. CreateSeller sets up the static seller on an uncreated MainActivity, and TearDown
 * destroys it so that each test starts fresh. Inventory results are delivered by calling
 * mGotInventoryListener directly.
 */
package nils.visualisator5000;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import nils.visualisator5000.billing_util.IabHelper;
import nils.visualisator5000.billing_util.IabResult;
import nils.visualisator5000.billing_util.Inventory;
import nils.visualisator5000.billing_util.Purchase;

@RunWith(RobolectricTestRunner.class)
public class VisualisationSellerTest {
	private VisualisationSeller CreateSeller()
	{
		// The activity is only constructed, not created, which is enough to serve as a context and
		// owner for the seller.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).get();
		VisualisationSeller.Create(activity, activity);
		return VisualisationSeller.GetVisualisationSeller();
	}

	@After
	public void TearDown()
	{
		// The seller is a static singleton, so without Destroy the next test's Create would meet
		// the one left over from this test.
		VisualisationSeller.Destroy();
	}

	@Test
	public void UnpaidStoreLeavesItemsUnboughtAndFailsASale()
	{
		VisualisationSeller seller = CreateSeller();
		assertFalse(seller.hasPurchased("surfwave").m_Purchased);

		IabResult[] got = new IabResult[1];
		// The billing helper calls the listener at once with a failure, so got[0] is already set
		// when the assert runs; a one-element array is used because a lambda cannot assign to a
		// local variable.
		seller.StartSale("terrain", (result, purchase) -> got[0] = result);
		assertTrue(got[0].isFailure());
	}

	@Test
	public void PaidInventoryCountsAsBoughtAndAFailedRefreshKeepsIt()
	{
		VisualisationSeller seller = CreateSeller();
		Inventory paid = new Inventory() {
			@Override
			public Purchase getPurchase(String sku)
			{
				// Reports a purchase for any sku asked for, so every item counts as bought.
				return new Purchase(sku);
			}
		};
		seller.mGotInventoryListener.onQueryInventoryFinished(new IabResult(IabHelper.BILLING_RESPONSE_RESULT_OK, "OK"), paid);
		PurchaseInfo info = seller.hasPurchased("surfwave");
		assertTrue(info.m_Purchased);
		// The paid inventory carries no sku details, so the price falls back to "Unknown".
		assertEquals("Unknown", info.m_sPrice);

		// A failed refresh with a null inventory must leave the earlier bought state untouched.
		seller.mGotInventoryListener.onQueryInventoryFinished(new IabResult(IabHelper.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "offline"), null);
		assertTrue(seller.hasPurchased("surfwave").m_Purchased);
	}
}

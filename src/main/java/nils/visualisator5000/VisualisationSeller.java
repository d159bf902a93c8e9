/*
 * Keeps one process-wide billing object that sets up the in-app billing helper, asks it about a
 * fixed set of product ids, and caches the returned inventory for price and ownership lookups.
 * Create builds a fresh instance and disposes any earlier one first. The constructor starts setup
 * asynchronously; on success the callback queries the inventory, and that listener stores it and
 * tells the main activity that sync finished, or reports an error. hasPurchased reads only the
 * cached inventory. StartSale launches a purchase flow, and the activity must pass its results
 * back through handleActivityResult.
 */
package nils.visualisator5000;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import nils.visualisator5000.billing_util.IabHelper;
import nils.visualisator5000.billing_util.IabResult;
import nils.visualisator5000.billing_util.Inventory;
import nils.visualisator5000.billing_util.Purchase;
import nils.visualisator5000.billing_util.SkuDetails;

/**
 * Handles all the billing and purchthings
 *
 */
public class VisualisationSeller {

    // -----------------------  simple singleton stuff
    public static final boolean debugLog = false;
    protected static VisualisationSeller m_theSeller = null;

    /**
     * Disposes any existing instance before building the new one, so only one helper is ever held
     * by the singleton.
     */
    public static void Create(Context context, MainActivity mainActivity)
    {
        if (m_theSeller != null)
        {
            Destroy();
        }

        m_theSeller = new VisualisationSeller(context,mainActivity);
    }

    /**
     * Does nothing when no instance exists; otherwise disposes its helper and clears the
     * reference, so GetVisualisationSeller returns null until Create runs again.
     */
    public static void Destroy() {
        if (m_theSeller != null) {
            m_theSeller.onDestroy();
            m_theSeller = null;
        }
    }

    /**
     * Returns null before the first Create and after Destroy, so callers must check.
     */
    public static VisualisationSeller GetVisualisationSeller()
    {
        return m_theSeller;
    }

    // --------------------  normal stuff


    protected boolean m_isSetup = false;
    protected Context m_Context = null;
    protected MainActivity m_MainActivity = null;

    protected IabHelper mHelper;
    /**
     * Stays null until the first successful inventory query; a failed later query leaves the
     * previous inventory in place.
     */
    protected Inventory m_lastInventory; // This will keep the last sync of the inventory
    /**
     * Product ids added to the query list in the setup callback; callers pass the same strings to
     * hasPurchased and StartSale.
     */
    static final String SKU_SPEAKERTHUMP = "speakerhtump";
    static final String SKU_SURFWAVE = "surfwave";
    static final String SKU_TERRAIN = "terrain";
    static final String SKU_FREQUENCY3D = "frequency3d";
    static final String SKU_FREQUENCY3D2 = "frequency3d_2";
    static final String SKU_CUBES3D = "cubes3d";
    static final String SKU_CLASSICFREQUENCY = "classicfrequency";

    static final String SKU_WARPBALL3D = "warpball3d";
    static final String SKU_BALL3D = "ball3d";
    static final String SKU_CIRCLEFREQUENCIES = "circlefrequencies";
    static final String SKU_DISCOSCILLOSCOPE = "discoscilloscope";
    static final String SKU_NEXUSSPECTRUM = "nexus_spectrum";
    static final String SKU_UFOLIGHTS = "ufolights";
    static final String SKU_VARYWARP = "varywarp";
    static final String SKU_SHOOTINGFREQUENCIES = "shootingfrequencies";

    /**
     * Request code under which the purchase activity is launched; the result comes back to the
     * activity with this code and is forwarded through handleActivityResult.
     */
    static final int RC_REQUEST = 10301;

    /**
     * Protected so instances come only from Create; setup is asynchronous, so m_isSetup is false
     * and m_lastInventory null when the constructor returns.
     */
    protected VisualisationSeller(Context context,MainActivity mainActivity)
    {
        m_MainActivity = mainActivity;

        m_Context = context;
        m_isSetup = false;

        String base64EncodedPublicKey = VisualiserViewOGLRenderer.DecodeBla(BitmapHelperOGL.GetBla());

        mHelper = new IabHelper(m_Context, base64EncodedPublicKey);
        mHelper.enableDebugLogging(debugLog);

        // On failure the activity is told sync ended with an error and no query runs; on success
        // every product id listed below is queried.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result)
            {
                if (!result.isSuccess())
                {
                    m_isSetup = false;
                    m_MainActivity.NotifySyncPurchasesDoneWithError();
                }
                else
                {
                    m_isSetup = true;
                    List<String> skuList = new ArrayList<String>();
                    skuList.add(SKU_SPEAKERTHUMP);
                    skuList.add(SKU_SURFWAVE);
                    skuList.add(SKU_TERRAIN);
                    skuList.add(SKU_FREQUENCY3D);
                    skuList.add(SKU_FREQUENCY3D2);
                    skuList.add(SKU_CUBES3D);
                    skuList.add(SKU_CLASSICFREQUENCY);

                    skuList.add(SKU_WARPBALL3D);
                    skuList.add(SKU_BALL3D);
                    skuList.add(SKU_CIRCLEFREQUENCIES);
                    skuList.add(SKU_DISCOSCILLOSCOPE);
                    skuList.add(SKU_NEXUSSPECTRUM);
                    skuList.add(SKU_UFOLIGHTS);
                    skuList.add(SKU_VARYWARP);
                    skuList.add(SKU_SHOOTINGFREQUENCIES);

                    // Asynchronous; the result arrives in mGotInventoryListener, which notifies
                    // the main activity either way.
                    mHelper.queryInventoryAsync(true, skuList, mGotInventoryListener);
                }
            }
        });
    }

    /**
     * Leaves mHelper null, so StartSale and handleActivityResult must not be called on this
     * instance afterwards.
     */
    private void onDestroy() {
        mHelper.dispose();
        mHelper = null;
        m_isSetup = false;
    }


    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

            if (result.isFailure()) {
                m_MainActivity.NotifySyncPurchasesDoneWithError();
            } else {
                m_lastInventory = inventory;
                m_MainActivity.NotifySyncPurchasesDone();
            }
        }
    };



    /**
     * Answers from the cached inventory without contacting billing; before any successful sync it
     * returns a PurchaseInfo with its default fields. With an inventory, an id that has details
     * but no purchase gets the store price and m_Purchased false, while an id with no details gets
     * the price "Unknown".
     */
    public PurchaseInfo hasPurchased(String purchaseID)
    {
        PurchaseInfo info = new PurchaseInfo();
        if (m_lastInventory != null)
        {

            SkuDetails details = m_lastInventory.getSkuDetails(purchaseID);
            if (details != null)
            {
                info.m_sPrice = details.getPrice();
            }
            else
            {
                info.m_sPrice = new String("Unknown");
            }

            Purchase purchaseInfo = m_lastInventory.getPurchase(purchaseID);
            if (purchaseInfo != null)
            {
                info.m_Purchased = true;
            }
            else
            {
                info.m_Purchased = false;
            }
        }

        return info;
    }

    /**
     * Needs a helper whose setup finished; the outcome is delivered to the given listener, not to
     * this class.
     */
    public void StartSale(String purchase, IabHelper.OnIabPurchaseFinishedListener listener)
    {
        mHelper.launchPurchaseFlow(m_MainActivity, purchase, RC_REQUEST, listener,"Please don't hack/pirate this app, I need to eat!");
    }

    /**
     * Returns the helper's answer, so the activity can tell whether this result belonged to the
     * purchase flow.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        return mHelper.handleActivityResult(requestCode, resultCode, data);
    }
}

// Stand-in for the Google Play in-app billing sample's IabResult: the outcome of a billing call.
package nils.visualisator5000.billing_util;

public class IabResult {
	protected int m_Response;
	protected String m_Message;

	public IabResult(int response, String message)
	{
		m_Response = response;
		m_Message = message;
	}

	public boolean isSuccess()
	{
		return m_Response == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure()
	{
		return !isSuccess();
	}
}

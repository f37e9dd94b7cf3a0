/*
 * Callback that recoverNetwork runs once a ping finally succeeds.
 */
package mo.gov.consumer.cc_certifiedshop.Unit;

public interface ITNetworkCallback {
    public void connectDo();
}

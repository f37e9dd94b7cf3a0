package mo.gov.consumer.cc_certifiedshop.Scan;

/**
 * Receives ScanInverBlock's button taps: close, call and send.
 */
public interface ScanInverBlockCallback {
    void closeBlock();
    void clickCall();
    void clickSend();
}

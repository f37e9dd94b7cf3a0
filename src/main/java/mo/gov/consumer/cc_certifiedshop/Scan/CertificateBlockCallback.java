/*
 * Receives the OK and cancel presses from CertificateBlock.
 */
package mo.gov.consumer.cc_certifiedshop.Scan;

public interface CertificateBlockCallback {
    void loadShop();
    void close();
}

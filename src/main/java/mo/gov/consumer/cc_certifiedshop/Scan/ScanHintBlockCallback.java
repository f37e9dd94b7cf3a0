/*
 * Lets ScanHintBlock tell its host that scanning should start.
 */
package mo.gov.consumer.cc_certifiedshop.Scan;

public interface ScanHintBlockCallback {
    void startScan();
}

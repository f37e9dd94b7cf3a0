/*
 * Receives the chosen category string when the category picker closes.
 */
package mo.gov.consumer.cc_certifiedshop.Map;

public interface MapCategoryFragmentCallback
{
    public void closeFragment(String cat_data);
}

/*
 * Declares an empty class with no fields or methods.
 */
package mo.gov.consumer.cc_certifiedshop.Component;

public class LoadPopView{
}

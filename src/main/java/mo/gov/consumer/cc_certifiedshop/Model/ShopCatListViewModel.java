/*
 * Groups three BigCategory entries into one row model (first, second and third), each replaceable
 * on its own through a setter. Neither the constructor nor the setters check their arguments, so
 * any slot may hold null.
 */
package mo.gov.consumer.cc_certifiedshop.Model;

public class ShopCatListViewModel {

    private BigCategory firstBean;

    public ShopCatListViewModel(BigCategory firstBean,BigCategory secondBean,BigCategory threeBean){
        this.firstBean = firstBean;
        this.secondBean = secondBean;
        this.threeBean = threeBean;
    }


    public BigCategory getFirstBean() {
        return firstBean;
    }

    public void setFirstBean(BigCategory firstBean) {
        this.firstBean = firstBean;
    }

    public BigCategory getSecondBean() {
        return secondBean;
    }

    public void setSecondBean(BigCategory secondBean) {
        this.secondBean = secondBean;
    }

    public BigCategory getThreeBean() {
        return threeBean;
    }

    public void setThreeBean(BigCategory threeBean) {
        this.threeBean = threeBean;
    }

    /**
     * Set by the constructor together with firstBean even though they are declared after the
     * accessors.
     */
    private BigCategory secondBean;
    private BigCategory threeBean;
}

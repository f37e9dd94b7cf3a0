/*
 * Holds the four display texts of one hot-list row through plain getters and setters.
 */
package mo.gov.consumer.cc_certifiedshop.Model;

/**
 * One row of the map's hot list.
 */
public class HotListViewModel {

    /**
     * All four values are kept as text, so reviews and distance are stored already formatted and
     * never parsed here. Each stays null until it is set.
     */
    private String name;
    private String cat;
    private String reviews;
    private String distance;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCat() {
        return cat;
    }

    public void setCat(String cat) {
        this.cat = cat;
    }

    public String getReviews() {
        return reviews;
    }

    public void setReviews(String reviews) {
        this.reviews = reviews;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }
}

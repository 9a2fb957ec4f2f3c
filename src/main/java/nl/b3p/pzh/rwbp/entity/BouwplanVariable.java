package nl.b3p.pzh.rwbp.entity;

/**
 * The number of homes a plan expects to deliver in one year.
 */
public class BouwplanVariable {

    private Bouwplan bouwplan;
    private Integer gepland;
    private int year;

    public void setBouwplan(Bouwplan bouwplan) {
        this.bouwplan = bouwplan;
    }

    public Integer getGepland() {
        return gepland;
    }

    public void setGepland(Integer gepland) {
        this.gepland = gepland;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }
}

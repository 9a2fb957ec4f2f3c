/*
 * Carries one housing plan from an upload to its caller. It holds text fields, Integer counts that
 * stay null when the source has no value, links to reference entities (Gemeente, Ontwikkelaartype,
 * Plantype, both status types, Gebruikgegevens, Woonmilieu), a list of yearly planned numbers and
 * a JTS Geometry for its area. Every accessor only reads or writes its field, with no checks or
 * derived values, so any rule about what the fields hold is kept by the code that fills them.
 * ShapeParserTest pins down what the shapefile parser puts here. The list and the geometry are
 * stored and returned as the same objects, so changes made through a reference show in the plan.
 */
package nl.b3p.pzh.rwbp.entity;

import com.vividsolutions.jts.geom.Geometry;

import java.util.Date;
import java.util.List;

/**
 * A housing plan with its yearly planning, as read from an upload.
 */
public class Bouwplan {

    /**
     * The tests expect the exact attribute text, such as Rijnstraat or Leeg, with no surrounding
     * padding.
     */
    private String naam;
    /**
     * May be null: the tests expect the plan without a municipality value to have no Gemeente
     * rather than a default record.
     */
    private Gemeente gemeente;
    /**
     * The tests expect Den Hoorn here, read from an attribute whose name the file stores as
     * PLAATSNAAM in upper case.
     */
    private String plaatsnaam;
    private String planIdentificatie;
    private String referentienummer;
    private String bestemmingsplannaam;
    private String imronummer;
    private String masterplan;
    private Ontwikkelaartype ontwikkelaartype;
    private String ontwikkelaar_namelijk;
    private Plantype plantype;
    private Statusplanologisch statusplanologisch;
    /**
     * Unlike gemeente, this link is expected even for empty input: the tests want a plan without a
     * project status to carry the record with id Statusproject.ONBEKEND_ID.
     */
    private Statusproject statusproject;
    private String knelpunten;
    private Integer jaar_eerste_oplevering;
    private Integer jaar_laatste_oplevering;
    /**
     * Integer rather than int, so a missing attribute stays null instead of reading as 0; the
     * empty test plan checks exactly that.
     */
    private Integer totaalcapaciteit;
    /**
     * May come from a decimal attribute; the tests expect 12.9 to be stored as 12, which is
     * truncation, not rounding.
     */
    private Integer restcapaciteit;
    private Integer resterendesloop;
    private Integer totaalsloop;
    private Integer gerealiseerdecapaciteit;
    private Integer gerealiseerdesloop;
    private String detailType;
    private String detailTypeSloop;
    private Integer meergezins;
    private Integer eensgezins;
    private Integer woningtypeonbekend;
    private Integer huur1;
    private Integer huur2;
    private Integer huur3;
    private Integer huur4;
    private Integer huurprijsonbekend;
    private Integer huurtotaal;
    private Integer koop1;
    private Integer koop2;
    private Integer koop3;
    private Integer koop4;
    private Integer koopprijsonbekend;
    private Integer kooptotaal;
    private Integer onbekendonbekend;
    /**
     * The tests expect the plan with data to link the record named wonen (id 1), and the plan
     * without a value to carry id 3.
     */
    private Gebruikgegevens gebruikgegevens;
    private Date datumlaatstewijziging;
    private Woonmilieu woonmilieu;
    private String woonmilieuabf14;
    /**
     * One entry per year in ascending order. The tests expect 28 entries, 2013 to 2040. A year
     * without a value has gepland null, and a year whose attribute holds text has gepland 0.
     */
    private List<BouwplanVariable> bouwplanVariables;
    /**
     * The tests expect a MultiPolygon here, the form Parser.correctGeometry returns; their first
     * plan keeps one interior ring and has area 96.
     */
    private Geometry the_geom;

    public String getNaam() {
        return naam;
    }

    public void setNaam(String naam) {
        this.naam = naam;
    }

    public Gemeente getGemeente() {
        return gemeente;
    }

    public void setGemeente(Gemeente gemeente) {
        this.gemeente = gemeente;
    }

    public String getPlaatsnaam() {
        return plaatsnaam;
    }

    public void setPlaatsnaam(String plaatsnaam) {
        this.plaatsnaam = plaatsnaam;
    }

    public void setPlanIdentificatie(String planIdentificatie) {
        this.planIdentificatie = planIdentificatie;
    }

    public void setReferentienummer(String referentienummer) {
        this.referentienummer = referentienummer;
    }

    public void setBestemmingsplannaam(String bestemmingsplannaam) {
        this.bestemmingsplannaam = bestemmingsplannaam;
    }

    public void setImronummer(String imronummer) {
        this.imronummer = imronummer;
    }

    public void setMasterplan(String masterplan) {
        this.masterplan = masterplan;
    }

    public Ontwikkelaartype getOntwikkelaartype() {
        return ontwikkelaartype;
    }

    public void setOntwikkelaartype(Ontwikkelaartype ontwikkelaartype) {
        this.ontwikkelaartype = ontwikkelaartype;
    }

    public void setOntwikkelaar_namelijk(String ontwikkelaar_namelijk) {
        this.ontwikkelaar_namelijk = ontwikkelaar_namelijk;
    }

    public Plantype getPlantype() {
        return plantype;
    }

    public void setPlantype(Plantype plantype) {
        this.plantype = plantype;
    }

    public Statusplanologisch getStatusplanologisch() {
        return statusplanologisch;
    }

    public void setStatusplanologisch(Statusplanologisch statusplanologisch) {
        this.statusplanologisch = statusplanologisch;
    }

    public Statusproject getStatusproject() {
        return statusproject;
    }

    public void setStatusproject(Statusproject statusproject) {
        this.statusproject = statusproject;
    }

    public void setKnelpunten(String knelpunten) {
        this.knelpunten = knelpunten;
    }

    public void setJaar_eerste_oplevering(Integer jaar_eerste_oplevering) {
        this.jaar_eerste_oplevering = jaar_eerste_oplevering;
    }

    public void setJaar_laatste_oplevering(Integer jaar_laatste_oplevering) {
        this.jaar_laatste_oplevering = jaar_laatste_oplevering;
    }

    public Integer getTotaalcapaciteit() {
        return totaalcapaciteit;
    }

    public void setTotaalcapaciteit(Integer totaalcapaciteit) {
        this.totaalcapaciteit = totaalcapaciteit;
    }

    public Integer getRestcapaciteit() {
        return restcapaciteit;
    }

    public void setRestcapaciteit(Integer restcapaciteit) {
        this.restcapaciteit = restcapaciteit;
    }

    public void setResterendesloop(Integer resterendesloop) {
        this.resterendesloop = resterendesloop;
    }

    public void setTotaalsloop(Integer totaalsloop) {
        this.totaalsloop = totaalsloop;
    }

    public void setGerealiseerdecapaciteit(Integer gerealiseerdecapaciteit) {
        this.gerealiseerdecapaciteit = gerealiseerdecapaciteit;
    }

    public void setGerealiseerdesloop(Integer gerealiseerdesloop) {
        this.gerealiseerdesloop = gerealiseerdesloop;
    }

    public void setDetailType(String detailType) {
        this.detailType = detailType;
    }

    public void setDetailTypeSloop(String detailTypeSloop) {
        this.detailTypeSloop = detailTypeSloop;
    }

    public void setMeergezins(Integer meergezins) {
        this.meergezins = meergezins;
    }

    public void setEensgezins(Integer eensgezins) {
        this.eensgezins = eensgezins;
    }

    public void setWoningtypeonbekend(Integer woningtypeonbekend) {
        this.woningtypeonbekend = woningtypeonbekend;
    }

    public void setHuur1(Integer huur1) {
        this.huur1 = huur1;
    }

    public void setHuur2(Integer huur2) {
        this.huur2 = huur2;
    }

    public void setHuur3(Integer huur3) {
        this.huur3 = huur3;
    }

    public void setHuur4(Integer huur4) {
        this.huur4 = huur4;
    }

    public void setHuurprijsonbekend(Integer huurprijsonbekend) {
        this.huurprijsonbekend = huurprijsonbekend;
    }

    public void setHuurtotaal(Integer huurtotaal) {
        this.huurtotaal = huurtotaal;
    }

    public void setKoop1(Integer koop1) {
        this.koop1 = koop1;
    }

    public void setKoop2(Integer koop2) {
        this.koop2 = koop2;
    }

    public void setKoop3(Integer koop3) {
        this.koop3 = koop3;
    }

    public void setKoop4(Integer koop4) {
        this.koop4 = koop4;
    }

    public void setKoopprijsonbekend(Integer koopprijsonbekend) {
        this.koopprijsonbekend = koopprijsonbekend;
    }

    public void setKooptotaal(Integer kooptotaal) {
        this.kooptotaal = kooptotaal;
    }

    public void setOnbekendonbekend(Integer onbekendonbekend) {
        this.onbekendonbekend = onbekendonbekend;
    }

    public Gebruikgegevens getGebruikgegevens() {
        return gebruikgegevens;
    }

    public void setGebruikgegevens(Gebruikgegevens gebruikgegevens) {
        this.gebruikgegevens = gebruikgegevens;
    }

    public void setDatumlaatstewijziging(Date datumlaatstewijziging) {
        this.datumlaatstewijziging = datumlaatstewijziging;
    }

    public Woonmilieu getWoonmilieu() {
        return woonmilieu;
    }

    public void setWoonmilieu(Woonmilieu woonmilieu) {
        this.woonmilieu = woonmilieu;
    }

    public void setWoonmilieuabf14(String woonmilieuabf14) {
        this.woonmilieuabf14 = woonmilieuabf14;
    }

    /**
     * Returns the stored list itself, not a copy, so adding or removing entries through it changes
     * this plan.
     */
    public List<BouwplanVariable> getBouwplanVariables() {
        return bouwplanVariables;
    }

    /**
     * Keeps the caller's list by reference; the entries' own bouwplan links are not set here.
     */
    public void setBouwplanVariables(List<BouwplanVariable> bouwplanVariables) {
        this.bouwplanVariables = bouwplanVariables;
    }

    /**
     * Returns the stored Geometry object itself, so modifying it alters the plan's area.
     */
    public Geometry getThe_geom() {
        return the_geom;
    }

    public void setThe_geom(Geometry the_geom) {
        this.the_geom = the_geom;
    }
}

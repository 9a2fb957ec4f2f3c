package nl.b3p.pzh.rwbp.entity;

import javax.persistence.Id;
import javax.persistence.MappedSuperclass;

/**
 * A reference table whose records the parsers look up by their type.
 */
@MappedSuperclass
public abstract class Referentietype {

    @Id
    private Integer id;
    private String type;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}

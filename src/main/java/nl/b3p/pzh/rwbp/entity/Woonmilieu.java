package nl.b3p.pzh.rwbp.entity;

import javax.persistence.Entity;
import javax.persistence.Id;

@Entity
public class Woonmilieu {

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

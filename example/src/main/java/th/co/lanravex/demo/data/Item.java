/*
 * JPA entity with a generated Long id and a name. It also carries the standard attributes
 * inherited from CIEntity, which CDataContext stamps and filters on when ItemService works with
 * it.
 */
package th.co.lanravex.demo.data;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

import th.co.lanravex.cde.data.CIEntity;

@Entity
public class Item extends CIEntity {

    @Id
    @GeneratedValue
    private Long id;
    private String name;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}

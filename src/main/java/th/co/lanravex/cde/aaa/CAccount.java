package th.co.lanravex.cde.aaa;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.MappedSuperclass;
import javax.persistence.Transient;

import th.co.lanravex.cde.data.CIEntity;

/**
 * Signed-in account, kept in the HTTP session. Its data domain is the one of CIEntity;
 * getResources gives the resource codes that CAccessFilter checks.
 */
@MappedSuperclass
public class CAccount extends CIEntity implements Serializable {

    private String code;
    private String name;
    @Transient
    private List<String> resources = new ArrayList<>();

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getResources() {
        return resources;
    }

}

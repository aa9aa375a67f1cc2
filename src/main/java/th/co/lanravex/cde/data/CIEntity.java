/*
 * Base class of persisted objects, holding audit times and users, status, version, data domain, an
 * active flag, a remark and a validity window. As a mapped superclass these become columns of each
 * entity subclass. Accessor names drop the leading underscore, while the JSON output keeps it, as
 * _version and _createBy in DemoTest show.
 */
package th.co.lanravex.cde.data;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.MappedSuperclass;

/**
 * Standard attributes of an entity. CDataContext stamps them on save, update and close, keeps the
 * version itself and filters its JPQL on _status, _dataDomain, _availableDate and _expireDate.
 */
@MappedSuperclass
public abstract class CIEntity implements Serializable {

    private Date _createTime;
    private Date _modifyTime;
    /**
     * DemoTest sees APPROVE here on a freshly saved item.
     */
    private String _status;
    /**
     * DemoTest sees 0 after save and 1 after one update. ItemService passes the stored value in
     * for update and delete.
     */
    private Integer _version;
    private String _createBy;
    private String _modifyBy;
    /**
     * Holds the saving account's data domain; list queries filter on it, so one account never sees
     * another's items.
     */
    private String _dataDomain;
    private String _active;
    private String _remark;
    private Date _availableDate;
    private Date _expireDate;

    public Integer getVersion() {
        return _version;
    }

    public void setVersion(Integer version) {
        this._version = version;
    }

    public void setCreateTime(Date createTime) {
        this._createTime = createTime;
    }

    public void setCreateBy(String createBy) {
        this._createBy = createBy;
    }

    public void setStatus(String status) {
        this._status = status;
    }

    public void setModifyBy(String modifyBy) {
        this._modifyBy = modifyBy;
    }

    public void setModifyTime(Date modifyTime) {
        this._modifyTime = modifyTime;
    }

    public String getDataDomain() {
        return _dataDomain;
    }

    public void setDataDomain(String dataDomain) {
        this._dataDomain = dataDomain;
    }

    public Date getAvailableDate() {
        return _availableDate;
    }

    public void setAvailableDate(Date availableDate) {
        this._availableDate = availableDate;
    }

    public Date getExpireDate() {
        return _expireDate;
    }

    public void setExpireDate(Date expireDate) {
        this._expireDate = expireDate;
    }

    public String getRemark() {
        return _remark;
    }

    public void setRemark(String remark) {
        this._remark = remark;
    }

    public String getActive() {
        return _active;
    }

    public void setActive(String active) {
        this._active = active;
    }

}

package th.co.lanravex.cde.data;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.EntityTransaction;
import javax.persistence.Id;
import javax.persistence.Persistence;
import javax.persistence.Query;

import th.co.lanravex.cde.aaa.CAccount;

/**
 * Data context instance is create entity manager to support JPA CRUD and user
 * can customer Transactional.
 *
 */
public class CDataContext {

    static final Logger logger = Logger.getLogger(CDataContext.class.getName());
//Entity Manager

    private EntityManager aEntityManager;
    private EntityManagerFactory aEntityManagerFactory;
    /**
     * True while an outer transaction from beginTransaction is open. In that state beginTran and
     * endTran do nothing, so single-object calls join it and everything commits once at
     * endTransaction.
     */
    private boolean aCustomerTransaction = false;
    private String aContextName;
    /**
     * Holds the message of the last caught exception; a successful call does not clear it.
     */
    private String lastMessage;
    private CAccount account;
    /**
     * The transaction last begun in either mode. rollBack uses it, so a transaction must have been
     * begun on this context first.
     */
    private EntityTransaction aTran;

    /**
     * Creates no entity manager; setEntityManager must be called before any data call.
     */
    public CDataContext() {
    }

    /**
     * Empty placeholder method.
     */
    public void Enhance() {


    }

    /**
     * Empty placeholder method.
     */
    public void CDataContext() {
    }

    /**
     * Constructor for data context. Create instance of entity
     * manager-factory to support JPA and create instance of entity manager
     * which use to execute all actions for object.
     *
     * @param ContextName
     */
    public CDataContext(String ContextName) {
        aContextName = ContextName;
        try {
            // On failure both fields stay null and the reason is kept in lastMessage.
            aEntityManagerFactory = Persistence.createEntityManagerFactory(aContextName);
            aEntityManager = aEntityManagerFactory.createEntityManager();
        } catch (Exception ex) {
            lastMessage = ex.getMessage();
            logger.log(Level.WARNING, ex.getMessage());
        }
    }

    /**
     * Get EntityManager instance use to support JPA for create, read, update,
     * and delete. Method is get current Entity Manager.
     *
     * @return
     */
    public EntityManager getEntityManager() {
        return aEntityManager;
    }

    /**
     * Set EntityManager instance use to support JPA for create, read, update,
     * and delete. Method is set customer EntityManager to support customer
     * requirement.
     *
     * @param aEntityManager
     */
    public void setEntityManager(EntityManager aEntityManager) {
        this.aEntityManager = aEntityManager;
    }

    /**
     * Begin Transaction for persist data after Action completed. Methods are
     * executed in transactional.
     */
    public void beginTransaction() {
        // Calling again while a transaction is open has no effect; there is no nesting.
        if (!aCustomerTransaction) {
            aCustomerTransaction = true;
            aTran = getEntityManager().getTransaction();
            aTran.begin();
        }
    }

    /**
     * End Transaction for persist data after Action completed. Methods are
     * executed in commit.
     */
    public boolean endTransaction() {
        if (aCustomerTransaction) {
            // The flag is cleared before commit so that a failed commit still ends the outer mode.
            aCustomerTransaction = false;
            try {
                aTran.commit();
                return true;
            } catch (Exception ex) {
                lastMessage = ex.getMessage();
                logger.log(Level.WARNING, ex.getMessage(), ex);
                return false;
            } finally {
                // The transaction is still active only when commit failed; its work is then rolled
                // back.
                if (aTran.isActive()) {
                    aTran.rollback();
                }
            }
        } else {
            return true;
        }
    }

    /**
     * Method is use to rollback current transaction data context.
     * @return 
     */
    public boolean rollBack() {
        // ends the outer mode too, so later calls run in their own transactions again
        aCustomerTransaction = false;
        if (aTran.isActive()) {
            aTran.rollback();
        }
        return true;
    }

    /**
     * Begin Transaction for persist data after Action completed. Methods are
     * executed in transactional.
     */
    private void beginTran() {
        if (!aCustomerTransaction) {
            aTran = getEntityManager().getTransaction();
            aTran.begin();
        }
    }

    /**
     * End Transaction for persist data after Action completed. Methods are
     * executed in commit.
     */
    private boolean endTran() {
        if (!aCustomerTransaction) {
            try {
                aTran.commit();
                return true;
            } catch (Exception ex) {
                lastMessage = ex.getMessage();
                logger.log(Level.WARNING, ex.getMessage());
                return false;
            } finally {
                if (aTran.isActive()) {
                    aTran.rollback();
                }
            }
        } else {
            return true;
        }
    }

    /**
     * Save Entity Object to DB by Entity Manager follow by persist action.
     *
     * @param aObject
     * @return
     */
    public boolean saveObject(Object[] aObject) {
        try {
            // With the outer transaction open, each element's own transaction calls are skipped.
            // If any element fails, all are rolled back; otherwise the final commit decides.
            beginTransaction();
            int n = aObject.length;
            boolean done = true;
            for (int i = 0; i < n; i++) {
                done = saveObject(aObject[i]) && done;
            }
            if (!done) {
                rollBack();
                return false;
            }
            return endTransaction();
        } catch (Exception ex) {
            lastMessage = ex.getMessage();
            logger.log(Level.WARNING, ex.getMessage());
            return false;
        }
    }

    /**
     * Save Entity Object to DB by Entity Manager follow by persist action.
     *
     * @param aObject
     * @return
     */
    public boolean saveObject(Object aObject) {
        try {
            beginTran();
            // Fill the standard attributes (version 0, status APPROVE) before persisting
            setStandardAttribute(aObject, 0, "APPROVE", aObject);
            getEntityManager().persist(aObject);
            return endTran();
        } catch (Exception ex) {
            lastMessage = ex.getMessage();
            logger.log(Level.WARNING, ex.getMessage());
            endTran();
            return false;
        }
    }

    /**
     * Close Entity Object to DB by Entity Manager follow by close action.
     *
     * @param aObject
     * @return
     */
    public boolean closeObject(Object[] aObject) {
        try {
            beginTransaction();
            int n = aObject.length;
            boolean done = true;
            for (int i = 0; i < n; i++) {
                done = closeObject(aObject[i]) && done;
            }
            if (!done) {
                rollBack();
                return false;
            }
            return endTransaction();
        } catch (Exception ex) {
            lastMessage = ex.getMessage();
            logger.log(Level.WARNING, ex.getMessage());
            return false;
        }
    }

    /**
     * Close Entity Object to DB by Entity Manager follow by close action.
     *
     * @param aObject
     * @return
     */
    public boolean closeObject(Object aObject) {
        // Entities that are not CIEntity or CAccount subclasses are not closed, and the call
        // reports true.
        if (isStandardEntity(aObject.getClass())) {
            try {
                // Mark the stored entity as CLOSE when its version matches.
                Object pkvalue = getPrimaryKeyValue(aObject);
                if (pkvalue == null) {
                    return false;
                } else {
                    beginTran();
                    Object aObjectx = getEntityManager().find(aObject.getClass(), pkvalue);
                    int version = aObjectx == null ? -1 : checkVersionControl(aObject, aObjectx);
                    // With no stored row or on a version mismatch the row is left unchanged and
                    // false is returned.
                    if (version > -1) {
                        setStandardAttribute(aObjectx, version, "CLOSE", aObject);
                    }
                    return endTran() && version > -1;
                }
            } catch (SecurityException | IllegalArgumentException ex) {
                lastMessage = ex.getMessage();
                logger.log(Level.WARNING, ex.getMessage());
                endTran();
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Delete Entity Object to DB by Entity Manager follow by remove action.
     *
     * @param aObject
     * @return
     */
    public boolean deleteObject(Object[] aObject) {
        try {
            beginTransaction();
            int n = aObject.length;
            boolean done = true;
            for (int i = 0; i < n; i++) {
                done = deleteObject(aObject[i]) && done;
            }
            if (!done) {
                rollBack();
                return false;
            }
            return endTransaction();
        } catch (Exception ex) {
            lastMessage = ex.getMessage();
            logger.log(Level.WARNING, ex.getMessage());
            return false;
        }
    }

    /**
     * Remove Entity Object to DB by Entity Manager follow by remove action.
     *
     * @param aObject
     * @return
     */
    public boolean deleteObject(Object aObject) {
        try {
            Object pkvalue = getPrimaryKeyValue(aObject);
            if (pkvalue == null) {
                return false;
            } else {
                beginTran();
                Object aObjectx = getEntityManager().find(aObject.getClass(), pkvalue);
                int version = aObjectx == null ? -1 : checkVersionControl(aObject, aObjectx);
                if (version > -1) {
                    getEntityManager().remove(aObjectx);
                }
                return endTran() && version > -1;
            }
        } catch (SecurityException | IllegalArgumentException ex) {
            lastMessage = ex.getMessage();
            logger.log(Level.WARNING, ex.getMessage());
            endTran();
            return false;
        }
    }

    /**
     * Update Entity Object to DB by Entity Manager follow by merge action.
     *
     * @param aObject
     * @return
     */
    public boolean updateObject(Object[] aObject) {
        try {
            beginTransaction();
            int n = aObject.length;
            boolean done = true;
            for (int i = 0; i < n; i++) {
                done = updateObject(aObject[i]) && done;
            }
            if (!done) {
                rollBack();
                return false;
            }
            return endTransaction();
        } catch (Exception ex) {
            lastMessage = ex.getMessage();
            logger.log(Level.WARNING, ex.getMessage());
            return false;
        }
    }

    /**
     * Update Entity Object to DB by Entity Manager follow by merge action.
     *
     * @param aObject
     * @return
     */
    public boolean updateObject(Object aObject) {
        try {
            if (aObject == null) {
                return false;
            } else {
                Object pkvalue = getPrimaryKeyValue(aObject);
                if (pkvalue == null) {
                    return false;
                } else {
                    beginTran();
                    Object aObjectx = getEntityManager().find(aObject.getClass(), pkvalue);
                    // find returns null when no row has this key; nothing is changed then, as on
                    // a version mismatch, and false is returned.
                    boolean updated = false;
                    if (aObjectx != null) {
                        int version = checkVersionControl(aObject, aObjectx);
                        if (version > -1) {
                            updated = true;
                            // An empty status leaves the stored status unchanged. Create time and
                            // creator are rewritten only when version is 0, which the increment in
                            // checkVersionControl avoids for stored versions of 0 or more.
                            setStandardAttribute(aObjectx, version, "", aObject);
                            // Copies the caller's non-null values onto the managed entity.
                            // mergeObject skips the standard attributes, so the values stamped
                            // just above are kept.
                            mergeObject(aObject, aObjectx);
                        }
                    }
                    return endTran() && updated;
                }
            }
        } catch (SecurityException | IllegalArgumentException ex) {
            lastMessage = ex.getMessage();
            logger.log(Level.WARNING, ex.getMessage());
            endTran();
            return false;
        }
    }

    /**
     * Only the direct superclass is checked. A class extending a subclass of CIEntity is treated
     * as a plain entity: no stamping, no version check, no query filter.
     */
    private Boolean isStandardEntity(Class entity) {
        return (entity.getSuperclass().equals(CIEntity.class) || entity.getSuperclass().equals(CAccount.class));
    }

    // Method to set update attribute to persistence object.
    private Object setStandardAttribute(Object aObject, int Version, String Status, Object fObject) {
        if (isStandardEntity(aObject.getClass())) {
            try {
                CIEntity stdObject = (CIEntity) aObject;
                CIEntity fstdObject = (CIEntity) fObject;
                Date date = new Date();
                stdObject.setVersion(Version);
                // Version 0 marks a new row, so creation time and creator are stamped only then.
                if (Version == 0) {
                    stdObject.setCreateTime(date);
                    stdObject.setCreateBy(account.getCode());
                }
                if (!Status.equals("")) {
                    stdObject.setStatus(Status);
                }
                stdObject.setModifyBy(account.getCode());
                stdObject.setModifyTime(date);
                stdObject.setDataDomain(account.getDataDomain());
                if (fstdObject.getAvailableDate() == null) {
                    stdObject.setAvailableDate(date);
                } else if (fstdObject.getAvailableDate() != null) {
                    stdObject.setAvailableDate(fstdObject.getAvailableDate());
                }
                if (fstdObject.getExpireDate() == null) {
                    Calendar eday = Calendar.getInstance();
                    eday.add(Calendar.YEAR, 100);
                    stdObject.setExpireDate(eday.getTime());
                } else if (fstdObject.getExpireDate() != null) {
                    stdObject.setExpireDate(fstdObject.getExpireDate());
                }
                if (fstdObject.getRemark() == null) {
                    stdObject.setRemark("");
                } else if (fstdObject.getRemark() != null) {
                    stdObject.setRemark(fstdObject.getRemark());
                }
                if (fstdObject.getActive() == null) {
                    stdObject.setActive("YES");
                } else if (fstdObject.getActive() != null) {
                    stdObject.setActive(fstdObject.getActive());
                }
            } catch (Exception ex) {
                lastMessage = ex.getMessage();
                logger.log(Level.WARNING, ex.getMessage());
                // the caller's save, update or close fails with it
                throw new IllegalArgumentException(ex.getMessage(), ex);
            }
        }
        return aObject;
    }

    /**
     * Returns the new version when the caller's version equals the stored one and -1 when they
     * differ. For entities that are not CIEntity or CAccount subclasses it returns 0. Example:
     * both at 3, both are set to 4, and 4 is returned.
     */
    private int checkVersionControl(Object aObject, Object OldObject) {
        if (isStandardEntity(aObject.getClass())) {
            CIEntity stdObject = (CIEntity) aObject;
            CIEntity stdOldObject = (CIEntity) OldObject;
            if (Objects.equals(stdObject.getVersion(), stdOldObject.getVersion())) {
                Integer version = stdOldObject.getVersion();
                version++;
                // The managed object gets the new version so the commit writes it. The caller's
                // object is updated too, so it can be sent again for the next update.
                stdOldObject.setVersion(version);
                stdObject.setVersion(version);
                return version;
            } else {
                return -1;
            }
        } else {
            return 0;
        }
    }

    /**
     * Returns false for the standard audit fields so merging leaves them alone. Names must match
     * the field names exactly.
     */
    private boolean checkAttribute(String AttName) {
        String[] AttList = {
            "_createTime",
            "_modifyTime",
            "_status",
            "_version",
            "_createBy",
            "_modifyBy",
            "_dataDomain",
            "_active",
            "_remark",
            "_availableDate",
            "_expireDate"
        };
        for (String attribute : AttList) {
            if (AttName.equals(attribute)) {
                return false;
            }
        }
        return true;
    }

    private Object getPrimaryKeyValue(Object aObject) {
        try {
            String pkname = getPrimaryKey(aObject);
            Field pkField = aObject.getClass().getDeclaredField(pkname);
            pkField.setAccessible(true);
            Object pk = pkField.get(aObject);
            pkField.setAccessible(false);
            return pk;
        } catch (NoSuchFieldException | SecurityException
                | IllegalArgumentException | IllegalAccessException ex) {
            lastMessage = ex.getMessage();
            logger.log(Level.WARNING, ex.getMessage());
        }
        return null;
    }

    private String getPrimaryKey(Object aObject) {
        Field[] fds = aObject.getClass().getDeclaredFields();
        int n = fds.length;
        for (int i = 0; i < n; i++) {
            String fdname = fds[i].getName();
            if (!fdname.equals("serialVersionUID")) {
                Id IdType = fds[i].getAnnotation(Id.class);
                if (IdType != null) {
                    return fdname;
                }
            }
        }
        return "";
    }

    /**
     * Walks from the concrete class up to Object, calling getX on from and setX on to for each
     * field x; e.g. field "name" uses getName and setName. The setter must take exactly the
     * field's declared type. Null values are never copied, so an update cannot clear a field.
     * Fields without matching accessors are logged and skipped.
     */
    private Object mergeObject(Object from, Object to) {
        for (Class aType = from.getClass();
                aType != null;
                aType = aType.getSuperclass()) {
            Field[] fields = aType.getDeclaredFields();
            int n = fields.length;
            for (int i = 0; i < n; i++) {
                String mname = fields[i].getName();
                if (checkAttribute(mname)) {
                    if (!mname.equals("serialVersionUID")) {
                        if (!mname.startsWith("jdo")) {
                            if (checkAttribute(mname)) {
                                try {
                                    String gmname = "get" + mname.substring(0, 1).toUpperCase() + mname.substring(1);
                                    String smname = "set" + mname.substring(0, 1).toUpperCase() + mname.substring(1);
                                    Method mthd = from.getClass().getMethod(gmname);
                                    Object obj = mthd.invoke(from);
                                    if (obj != null) {
                                        mthd = to.getClass().getMethod(smname, fields[i].getType());
                                        obj = mthd.invoke(to, obj);
                                    }
                                } catch (SecurityException
                                        | IllegalArgumentException
                                        | IllegalAccessException ex) {
                                    lastMessage = ex.getMessage();
                                    logger.log(Level.WARNING, ex.getMessage());
                                } catch (NoSuchMethodException ex) {
                                    Logger.getLogger(CDataContext.class.getName()).
                                            log(Level.SEVERE, null, ex);
                                } catch (InvocationTargetException ex) {
                                    Logger.getLogger(CDataContext.class.getName()).
                                            log(Level.SEVERE, null,
                                                    ex);
                                }
                            }
                        }
                    }
                }
            }
        }
        return to;
    }

    /**
     * Returns the current date formatted as yyyyMMdd.
     */
    public String getDate() {
        SimpleDateFormat date_format;
        date_format = new SimpleDateFormat("yyyyMMdd");
        Date resultdate = new Date();
        return date_format.format(resultdate);
    }

    /**
     * Query the list of objects in the database whose fields equal the
     * non-null declared fields of the given object.
     *
     * @param aObject
     * @return
     */
    public List<?> getObject(Object aObject) {
        Field[] fields = aObject.getClass().getDeclaredFields();
        List<Field> fieldList = new ArrayList<>();
        String EntityName = aObject.getClass().getName();
            String sql = "SELECT p FROM  " + EntityName + " p ";
            String where = "";
            int k = 1;
            fieldList.addAll(Arrays.asList(fields));
            int n = fieldList.size();
            List<Object> params = new ArrayList<>();
            // Every non-null field declared on the class itself becomes an equality condition,
            // with positional parameters numbered from 1. Inherited fields are not used. Primitive
            // fields box to non-null values, so they are always included. Example: code="A",
            // name=null, int qty=0 gives " where p.code=?1 and p.qty=?2" with params ["A", 0].
            for (int i = 0; i < n; i++) {
                String mname = fieldList.get(i).getName();
                if (!mname.equals("serialVersionUID")) {
                    if (!mname.startsWith("jdo")) {
                        try {
                            // fields and fieldList hold the same fields in the same order, so index i
                            // addresses the same field in both.
                            fields[i].setAccessible(true);
                            Object obj = fields[i].get(aObject);
                            fields[i].setAccessible(false);
                            if (obj != null) {
                                if (k == 1) {
                                    where = " where p." + mname + "=?" + k;
                                } else {
                                    where += " and " + "p." + mname + "=?" + k;
                                }
                                k++;
                                params.add(obj);
                            }
                        } catch (  SecurityException
                                | IllegalAccessException
                                | IllegalArgumentException ex) {
                            lastMessage = ex.getMessage();
                            logger.log(Level.WARNING, ex.getMessage());
                        }
                    }
                }
            }
            sql = sql + where;
            // The query goes through getObjectBySQL, so standard entities also get the status,
            // domain and date filter.
            return getObjectBySQL(aObject.getClass(), sql, -1, -1, params.toArray());
    }

    /**
     * Generate The Native SQL Method for Query List of Object in Database.
     *
     * @return
     */
    public Object nativeQuery(Class aClass,String SQL, Object... Parameters) {
        Query q;
        try {
            q = getEntityManager().createNativeQuery(SQL,aClass);
            int n = Parameters.length;
            for (int i = 0; i < n; i++) {
                // Native parameters are positional and 1-based, in the order of Parameters. Errors
                // return null.
                q.setParameter(i + 1, Parameters[i]);
            }
            return q.getResultList();
        } catch (Exception ex) {
            lastMessage = ex.getMessage();
            logger.log(Level.WARNING, ex.getMessage());
        }
        return null;
    }
    
    /**
     * Run a JPQL query; for standard entities the status, data domain and
     * validity date conditions are added.
     *
     * @return
     */
    public List<?> getObjectBySQL(Class entity, String SQL, int firstRow, int limit, Object... Parameters) {
        List<Object> params = new ArrayList<>();
        Query q;
        try {
            if (Parameters != null && Parameters.length > 0) {
                params.addAll(Arrays.asList(Parameters));
            }
            // For direct subclasses of CIEntity or CAccount, only rows are returned whose status
            // is APPROVE, whose data domain starts with the account's domain, and where
            // availableDate <= now <= expireDate. The account must be set.
            if (isStandardEntity(entity)) {
                if (SQL.toLowerCase().contains("where")) {
                    // The split happens at the first "where" found anywhere in the lower-cased
                    // text, including inside a name or literal that contains those letters.
                    int position = SQL.toLowerCase().indexOf("where");
                    String projection = SQL.substring(0, position);
                    String selection = SQL.substring(position + 5);
                    int pindex = params.size();
                    // Worked example: with one caller parameter, "SELECT p FROM E p WHERE
                    // p.code=?1" becomes "SELECT p FROM E p  WHERE (p._status=?2 and p._dataDomain
                    // LIKE ?3 and p._availableDate<=?4 and p._expireDate>=?5) and p.code=?1". The
                    // four filter values are numbered after the caller's and are appended in that
                    // order below.
                    SQL = projection + " WHERE (p._status=?" + (++pindex) + " "
                            + " and p._dataDomain LIKE ?" + (++pindex) + " "
                            + " and p._availableDate<=?" + (++pindex) + " "
                            + " and p._expireDate>=?" + (++pindex) + ")  and  " + selection;
                    params.add("APPROVE");
                    // LIKE with a trailing % matches the account domain and every domain that
                    // extends it, e.g. "A" matches "A" and "AB".
                    params.add(account.getDataDomain() + "%");
                    params.add(new Date());
                    params.add(new Date());
                } else {
                    // No where clause: insert one right after the "p" alias following FROM
                    int fromPosition = SQL.toLowerCase().indexOf("from");
                    boolean space1 = false;
                    boolean firstChar = false;
                    // Scans past FROM. The first non-space starts the entity name, the first space
                    // after it sets space1, and the next 'p' is taken as the alias. Example:
                    // "SELECT p FROM E p ORDER BY p.code" becomes "SELECT p FROM E p WHERE
                    // p._status=?1 ... ORDER BY p.code". If no such 'p' is found, the query runs
                    // without the standard filter.
                    for (int i = (fromPosition + 4); i < SQL.length(); i++) {

                        if (SQL.toLowerCase().charAt(i) != ' ') {
                            if (!firstChar) {
                                firstChar = true;
                            } else {
                                if (space1 && SQL.toLowerCase().charAt(i) == 'p') {
                                    int wherepos = i + 1;
                                    String projection = SQL.substring(0, wherepos);
                                    // substring(wherepos + 1) drops the one character after the
                                    // alias, which is expected to be a space.
                                    String selection = SQL.substring(wherepos + 1);
                                    SQL = projection + " WHERE p._status=?1 "
                                            + " and p._dataDomain LIKE ?2 "
                                            + " and p._availableDate<=?3 and p._expireDate>=?4   " + selection;
                                    params.add("APPROVE");
                                    params.add(account.getDataDomain() + "%");
                                    params.add(new Date());
                                    params.add(new Date());
                                    break;
                                }
                            }
                        } else if (firstChar && !space1) {
                            space1 = true;
                        }
                    }
                }
            }
            logger.log(Level.INFO, SQL);
            q = getEntityManager().createQuery(SQL);
            int n = params.size();
            for (int i = 0; i < n; i++) {
                q.setParameter(i + 1, params.get(i));
            }
            // A firstRow below zero and a limit of zero or less leave the query unpaged, which is
            // what getObject asks for with -1, -1.
            if (firstRow >= 0) {
                q.setFirstResult(firstRow);
            }
            if (limit > 0) {
                q.setMaxResults(limit);
            }
            return q.getResultList();
        } catch (Exception ex) {
            lastMessage = ex.getMessage();
            logger.log(Level.WARNING, ex.getMessage());
        }
        // Any failure returns null rather than an empty list; the cause is in getLastMessage.
        return null;
    }

    /**
     * Close JPA entity manager context.
     */
    public void finish() {
        logger.info("Close Connection");
        // A factory created in the constructor is closed too; one shared from outside stays open.
        if (getEntityManager().isOpen()) {
            getEntityManager().close();
        }
        if (aEntityManagerFactory != null && aEntityManagerFactory.isOpen()) {
            aEntityManagerFactory.close();
        }
    }

    /**
     * Return last message of data context(CDataContext).
     *
     * @return
     */
    public String getLastMessage() {
        return lastMessage;
    }

    /**
     * Set last message of data context(CDataContext).
     *
     * @param lastMessage
     */
    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    /**
     * Get Context Name of Data Context(CDataContext).
     *
     * @return
     */
    public String getContextName() {
        return aContextName;
    }

    /**
     * Set Context Name of Data Context(CDataContext).
     *
     * @param aContextName
     */
    public void setContextName(String aContextName) {
        this.aContextName = aContextName;
    }

    /**
     * Return current account for data context(CDataContext).
     *
     * @return
     */
    public CAccount getAccount() {
        return account;
    }

    /**
     * Set Account for data context(CDataContext).
     *
     * @param account
     */
    public void setAccount(CAccount account) {
        this.account = account;
    }
}

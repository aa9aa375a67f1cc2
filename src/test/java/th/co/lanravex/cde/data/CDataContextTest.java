/*
 * Tests CDataContext against the JPA persistence unit "test". Each call to context(domain) builds
 * a fresh context with its own entity manager and an account whose code is the domain plus
 * "-user". The results are then read back through a separate entity manager. The factory is static
 * and shared by every test, so each test uses its own data domains to keep its rows apart in
 * domain-filtered queries.
 */
package th.co.lanravex.cde.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityManagerFactory;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Persistence;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import th.co.lanravex.cde.aaa.CAccount;
import th.co.lanravex.cde.collection.CJsonEncode;

public class CDataContextTest {

    /**
     * Note's name column allows at most 8 characters, which anArrayIsSavedInOneTransaction relies
     * on to make a save fail.
     */
    @Entity
    public static class Note extends CIEntity {

        @Id
        @GeneratedValue
        private Long id;
        @Column(length = 8)
        private String name;

        public Note() {
        }

        Note(String name) {
            this.name = name;
        }

        /**
         * Builds a detached copy that carries an existing id and a client-side version, so the
         * optimistic checks in update, close and delete can be driven with a matching or a stale
         * version.
         */
        Note(Long id, Integer version, String name) {
            this.id = id;
            this.name = name;
            setVersion(version);
        }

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

    /**
     * An account subclass turned into an entity with its own generated id, used to check that
     * subclasses of CAccount are stamped too.
     */
    @Entity
    public static class Member extends CAccount {

        @Id
        @GeneratedValue
        private Long id;
    }

    static EntityManagerFactory factory;

    @BeforeAll
    public static void open() {
        factory = Persistence.createEntityManagerFactory("test");
    }

    @AfterAll
    public static void close() {
        factory.close();
    }

    /** A data context as CDataContextFactory and CServiceBase give it, for an account of domain. */
    static CDataContext context(String domain) {
        CAccount account = new CAccount();
        account.setCode(domain + "-user");
        account.setDataDomain(domain);
        CDataContext data = new CDataContext();
        // A new entity manager per context means no entity cached by a saving context can satisfy
        // a later lookup.
        data.setEntityManager(factory.createEntityManager());
        data.setAccount(account);
        return data;
    }

    static String json(Object entity) {
        return new CJsonEncode().Encode(entity).toString();
    }

    /**
     * A fresh entity manager is used so the result reflects the stored row and not an object
     * cached by the context that wrote it.
     */
    static Note stored(Note note) {
        return factory.createEntityManager().find(Note.class, note.getId());
    }

    static List<String> names(List<?> notes) {
        return notes.stream().map(n -> ((Note) n).getName()).collect(Collectors.toList());
    }

    @Test
    public void saveStampsTheStandardAttributesFromTheAccount() {
        Note note = new Note("stamp");
        assertTrue(context("S1").saveObject(note));
        String saved = json(stored(note));
        // The stamped attributes must appear in this exact order and adjacency in the encoded
        // JSON, with version 0 and the account code as both creator and modifier.
        assertTrue(saved.contains("\"_status\":\"APPROVE\",\"_version\":0,\"_createBy\":\"S1-user\",\"_modifyBy\":\"S1-user\","
                + "\"_dataDomain\":\"S1\",\"_active\":\"YES\",\"_remark\":\"\""), saved);
        // The 99L keeps the product in long, since 99 years in milliseconds is about 3.1e12 and
        // would overflow int.
        assertTrue(stored(note).getExpireDate().getTime() > System.currentTimeMillis() + 99L * 365 * 24 * 3600 * 1000);
        Member member = new Member();
        assertTrue(context("S1").saveObject(member));
        assertTrue(json(factory.createEntityManager().find(Member.class, member.id)).contains("\"_status\":\"APPROVE\""));
        // no account to stamp with, and no entity to persist
        CDataContext noAccount = new CDataContext();
        noAccount.setEntityManager(factory.createEntityManager());
        // Without an account there is nothing to stamp, so the save is expected to fail rather
        // than store an unstamped row.
        assertFalse(noAccount.saveObject(new Note("none")));
        assertFalse(context("S1").saveObject("not an entity"));
    }

    @Test
    public void updateChecksTheVersion() {
        Note note = new Note("v0");
        context("U1").saveObject(note);
        // Version 0 matches the stored row, so the update succeeds and the version becomes 1 on
        // both the passed object and the row.
        Note change = new Note(note.getId(), 0, "v1");
        assertTrue(context("U1").updateObject(change));
        assertEquals(1, change.getVersion());
        assertEquals("v1", stored(note).getName());
        assertEquals(1, stored(note).getVersion());
        // Version 0 is now stale against the stored 1, so the update is refused and neither name
        // nor version changes.
        assertFalse(context("U1").updateObject(new Note(note.getId(), 0, "stale")));
        assertEquals("v1", stored(note).getName());
        assertEquals(1, stored(note).getVersion());
        // one stale element fails the whole array
        Note other = new Note("w0");
        context("U1").saveObject(other);
        // The first element alone would succeed, but the stale second one makes the whole call
        // fail and leaves "w0" unchanged.
        assertFalse(context("U1").updateObject(new Object[]{new Note(other.getId(), 0, "w1"), new Note(note.getId(), 0, "stale")}));
        assertEquals("w0", stored(other).getName());
    }

    @Test
    public void closeMarksCloseAndDeleteRemoves() {
        Note closed = new Note("closed");
        Note deleted = new Note("deleted");
        CDataContext data = context("C1");
        data.saveObject(new Object[]{closed, deleted});
        // The copy carries a null name; closing only changes the status to CLOSE and raises the
        // version from 0 to 1.
        assertTrue(context("C1").closeObject(new Note(closed.getId(), 0, null)));
        assertTrue(json(stored(closed)).contains("\"_status\":\"CLOSE\",\"_version\":1"));
        // Only "deleted" is listed, so a closed row drops out of query results while staying
        // stored.
        assertEquals(List.of("deleted"), names(context("C1").getObjectBySQL(Note.class, "SELECT p FROM " + Note.class.getName() + " p ORDER BY p.id", -1, -1)));
        // Version 5 does not match the stored 0, so the delete is refused and the row remains.
        assertFalse(context("C1").deleteObject(new Note(deleted.getId(), 5, null)));
        assertNotNull(stored(deleted));
        assertTrue(context("C1").deleteObject(new Note(deleted.getId(), 0, null)));
        assertNull(stored(deleted));
        // the row is gone now
        assertFalse(context("C1").deleteObject(new Note(deleted.getId(), 0, null)));
        assertFalse(context("C1").closeObject(new Note(deleted.getId(), 0, null)));
    }

    @Test
    public void anArrayIsSavedInOneTransaction() {
        CDataContext data = context("A1");
        assertTrue(data.saveObject(new Object[]{new Note("one"), new Note("two")}));
        // "far too long" has 12 characters, over the column's 8, so the whole array fails, "three"
        // is not kept, and a message is recorded.
        assertFalse(data.saveObject(new Object[]{new Note("three"), new Note("far too long")}));
        assertNotNull(data.getLastMessage());
        // An empty Note used as the example matches every Note row in domain A1.
        assertEquals(List.of("one", "two"), names(context("A1").getObject(new Note())));
    }

    @Test
    public void queriesFilterOnTheDataDomainAndPage() {
        context("Q1").saveObject(new Object[]{new Note("a"), new Note("b"), new Note("c")});
        context("Q1x").saveObject(new Note("sub"));
        context("Q2").saveObject(new Note("other"));
        String entity = Note.class.getName();
        CDataContext data = context("Q1");
        // The Q1 context also sees "sub" from domain Q1x, but not "other" from Q2.
        assertEquals(List.of("a", "b", "c", "sub"), names(data.getObjectBySQL(Note.class, "SELECT p FROM " + entity + " p ORDER BY p.id", -1, -1)));
        // With both paging arguments set to 1, only the second ordered row "b" is returned, while
        // -1 leaves paging off.
        assertEquals(List.of("b"), names(data.getObjectBySQL(Note.class, "SELECT p FROM " + entity + " p ORDER BY p.id", 1, 1)));
        assertEquals(List.of("c"), names(data.getObjectBySQL(Note.class, "SELECT p FROM " + entity + " p WHERE p.name=?1", -1, -1, "c")));
        assertEquals(List.of(), names(data.getObjectBySQL(Note.class, "SELECT p FROM " + entity + " p WHERE p.name=?1", -1, -1, "other")));
        assertEquals(List.of("b"), names(data.getObject(new Note("b"))));
        // The native SQL is expected to return Q2's row even from a Q1 context.
        assertEquals(List.of("other"), names((List<?>) data.nativeQuery(Note.class, "SELECT * FROM CDataContextTest$Note WHERE name = ?", "other")));
        // An invalid query gives null rather than an exception and leaves the error in the last
        // message.
        assertNull(data.getObjectBySQL(Note.class, "SELECT nothing", -1, -1));
        assertNotNull(data.getLastMessage());
    }

    @Test
    public void anOuterTransactionCommitsOrRollsBack() {
        CDataContext kept = context("T1");
        // Between begin and end, both saves join one outer transaction that endTransaction
        // commits.
        kept.beginTransaction();
        kept.saveObject(new Note("kept1"));
        kept.saveObject(new Note("kept2"));
        assertTrue(kept.endTransaction());
        CDataContext dropped = context("T1");
        dropped.beginTransaction();
        dropped.saveObject(new Note("dropped"));
        // Rolling back discards "dropped", and the context is expected to be usable again
        // afterwards.
        dropped.rollBack();
        assertEquals(List.of("kept1", "kept2"), names(context("T1").getObject(new Note())));
        // after the rollback a save runs in its own transaction again
        assertTrue(dropped.saveObject(new Note("after")));
        assertEquals(List.of("kept1", "kept2", "after"), names(context("T1").getObject(new Note())));
    }
}

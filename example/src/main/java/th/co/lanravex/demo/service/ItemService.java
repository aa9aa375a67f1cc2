package th.co.lanravex.demo.service;

import java.util.List;

import th.co.lanravex.cde.core.CServiceBase;
import th.co.lanravex.cde.data.CDataContext;
import th.co.lanravex.demo.data.Item;

/**
 * Items of the signed-in account's data domain (a guest's otherwise), in the unit "default".
 */
public class ItemService extends CServiceBase implements CIItems {

    @Override
    public Item save(String name) {
        Item item = new Item();
        item.setName(name);
        CDataContext data = getDataContext();
        data.saveObject(item);
        data.finish();
        return item;
    }

    @Override
    public List<?> list() {
        CDataContext data = getDataContext();
        List<?> items = data.getObjectBySQL(Item.class, "SELECT p FROM " + Item.class.getName() + " p ORDER BY p.id", -1, -1);
        data.finish();
        return items;
    }

    /**
     * The version must be the stored one; the item comes back with its new version, or unchanged
     * when the version was stale.
     */
    @Override
    public Item update(Long id, Integer version, String name) {
        Item item = item(id, version);
        item.setName(name);
        CDataContext data = getDataContext();
        data.updateObject(item);
        data.finish();
        return item;
    }

    @Override
    public boolean delete(Long id, Integer version) {
        CDataContext data = getDataContext();
        boolean deleted = data.deleteObject(item(id, version));
        data.finish();
        return deleted;
    }

    private Item item(Long id, Integer version) {
        Item item = new Item();
        item.setId(id);
        item.setVersion(version);
        return item;
    }
}

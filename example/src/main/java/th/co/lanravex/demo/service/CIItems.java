/*
 * Declares the items service under /items, and ItemService implements it. Extra path segments fill
 * the parameters in declared order, so /items/update/5/0/green gives id 5, version 0 and name
 * green. Update and delete take the stored version.
 */
package th.co.lanravex.demo.service;

import java.util.List;

import th.co.lanravex.cde.annotation.CIOperation;
import th.co.lanravex.cde.annotation.CIParam;
import th.co.lanravex.cde.annotation.CIService;
import th.co.lanravex.demo.data.Item;

@CIService(Uri = "/items")
public interface CIItems {

    @CIOperation(Uri = "/save")
    public Item save(@CIParam(Name = "name") String name);

    @CIOperation(Uri = "/list")
    public List<?> list();

    @CIOperation(Uri = "/update")
    public Item update(@CIParam(Name = "id") Long id, @CIParam(Name = "version") Integer version, @CIParam(Name = "name") String name);

    @CIOperation(Uri = "/delete")
    public boolean delete(@CIParam(Name = "id") Long id, @CIParam(Name = "version") Integer version);
}

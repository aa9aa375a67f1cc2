/*
 * Declares the hello service mounted under /hello, and HelloService implements it. Each operation
 * gets its own URI, and each parameter is bound to the request name that CIParam gives it. The
 * note and admin operations require authentication plus a resource code. DemoTest expects alice,
 * who holds NOTES, to reach note, and to get 403 from admin.
 */
package th.co.lanravex.demo.service;

import th.co.lanravex.cde.annotation.CIOperation;
import th.co.lanravex.cde.annotation.CIParam;
import th.co.lanravex.cde.annotation.CIService;
import th.co.lanravex.cde.collection.CJFile;
import th.co.lanravex.cde.collection.CJStream;
import th.co.lanravex.cde.collection.CJView;

@CIService(Uri = "/hello")
public interface CIHello {

    @CIOperation(Uri = "/say")
    public String say(@CIParam(Name = "name") String name);

    @CIOperation(Uri = "/home")
    public CJView home(@CIParam(Name = "name") String name);

    @CIOperation(Uri = "/file")
    public CJFile file(@CIParam(Name = "kind") String kind);

    @CIOperation(Uri = "/echo")
    public CJStream echo(@CIParam(Name = "data") CJStream data);

    @CIOperation(Uri = "/greet")
    public String greet();

    @CIOperation(Uri = "/note", Authentication = true, ResourceCode = "NOTES")
    public String note();

    @CIOperation(Uri = "/admin", Authentication = true, ResourceCode = "ADMIN")
    public String admin();
}

/*
 * Widget that renders the account's name as a line of text, such as "Signed in as guest".
 */
package th.co.lanravex.demo.widget;

import th.co.lanravex.cde.annotation.CIWidget;
import th.co.lanravex.cde.core.CWidget;

@CIWidget(Name = "AccountBadge")
public class AccountBadge extends CWidget {

    @Override
    public Object render() {
        return "Signed in as " + account.getName();
    }
}

/*
 * Empty Struts form for the DNS refresh page that adds nothing to AbstractPropertyForm.
 */
package net.syralia.dp.webadmin.property;

import net.syralia.util.PropertyConstants;

public class RefreshDnsPropertyForm extends AbstractPropertyForm
  implements PropertyConstants {

  // Constructors ---------------------------------------------------------------

  public RefreshDnsPropertyForm() {
  }

}

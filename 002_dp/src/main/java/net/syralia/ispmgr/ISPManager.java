package net.syralia.ispmgr;

import net.syralia.dp.api.Extension;

/**
 * ISP dial-up manager, an extension registered as "ISPManager".
 */
public interface ISPManager extends Extension
{
	/** Whether the given dialled number is that of the initial dialling profile. */
	boolean isUsingInitialDialingProfile(String dialedNumber);
}

/*
 * Builds engine objects from MidPageController's current wrapper. Id 0 maps to the service object
 * and id 1 to the stat manager.
 */
package com.tencent.mtt.miniqb.base;

public class TbsEngineProviderImpl implements ITbsEngineProvider {
	private static final byte IMPL_TYPE_MINIQB = 1;
	@Override
	public Object createTbsObjects(int typeId) {
		Object ret = null;
		MidPageWebViewWrapper midPageWrapper = MidPageController.getInstance()
				.getMidPageWrapper();
		// With no wrapper, or with an id other than 0 or 1, the result is null.
		if (midPageWrapper == null) {
			ret = null;
		} else {
			switch (typeId) {
			case 1:
				ret = midPageWrapper.createTbsStatManager();
				break;
			case 0:
				ret = midPageWrapper.createSmttService(IMPL_TYPE_MINIQB);
				break;
			}
		}
		return ret;		
	}

}

/*
 * Ties BaseBusiness to the OssAdapter contract without adding members; each storage adapter here
 * extends it.
 */
package com.zalvario.tools.filetransfer.apps.adapters.base;

import com.lorrilio.framework.boot.core.components.BaseBusiness;
import com.zalvario.tools.filetransfer.apps.adapters.OssAdapter;

public abstract class BaseOssAdapter extends BaseBusiness implements OssAdapter {

}

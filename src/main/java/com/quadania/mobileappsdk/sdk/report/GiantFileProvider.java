package com.quadania.mobileappsdk.sdk.report;

import android.support.v4.content.FileProvider;

/**
 * The report form's FileProvider ("<package>.giantfileProvider"). The app declares FileProvider for its own
 * authority; a second provider needs a class of its own.
 */
public class GiantFileProvider extends FileProvider {
}

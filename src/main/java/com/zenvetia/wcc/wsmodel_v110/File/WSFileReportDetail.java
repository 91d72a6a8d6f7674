/*
 * Empty type with no fields; it is the type of WSFileResult.Detail.
 */
package com.zenvetia.wcc.wsmodel_v110.File;

public class WSFileReportDetail {
}

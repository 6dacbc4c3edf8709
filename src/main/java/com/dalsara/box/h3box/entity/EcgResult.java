package com.dalsara.box.h3box.entity;

/**
 * Reply type of EcgResultService.queryEcgAnalysisDetailData; no caller reads a field of it.
 */
public class EcgResult {
}

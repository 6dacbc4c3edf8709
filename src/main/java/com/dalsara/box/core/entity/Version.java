package com.dalsara.box.core.entity;

/**
 * Reply type of VersionService.getVersion; nothing reads its fields.
 */
public class Version {
}

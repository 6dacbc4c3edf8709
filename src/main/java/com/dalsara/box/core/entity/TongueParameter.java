package com.dalsara.box.core.entity;

/**
 * One item of a TongueResult list; nothing reads its fields.
 */
public class TongueParameter {
}

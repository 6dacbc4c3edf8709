package com.dalsara.box.h3box.entity;

/**
 * Type of WeatherInfo.info; no caller reads a field of it.
 */
public class WeatherDetails {
}

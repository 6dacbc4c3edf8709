/*
 * Declares an empty weather-history type with no fields or methods.
 */
package com.dalsara.box.core.weather;

public class HistoryWeather {
}

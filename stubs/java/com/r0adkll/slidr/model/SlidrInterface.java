// Stand-in for Slidr's SlidrInterface (type only; stubs/, not the real library).
package com.r0adkll.slidr.model;

public interface SlidrInterface {
}

package com.selbeno.tute;

public class records1 extends recordutils {
}

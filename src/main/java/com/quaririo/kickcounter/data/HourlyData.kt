package com.quaririo.kickcounter.data

//creating a data model receiving data as Int type
data class HourlyData(
    val tp1: Int,
    val tp2: Int,
    val tp3: Int,
    val tp4: Int,
    val tp5: Int,
    val tp6: Int
)

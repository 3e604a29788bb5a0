// Stand-in for DBFlow 4's Kotlin extensions (com.raizlabs.android.dbflow.kotlinextensions), which no
// registry here serves.
package com.raizlabs.android.dbflow.kotlinextensions

import com.raizlabs.android.dbflow.sql.language.From
import com.raizlabs.android.dbflow.sql.language.Select
import kotlin.reflect.KClass

infix fun <T : Any> Select.from(modelClass: KClass<T>): From<T> = from(modelClass.java)

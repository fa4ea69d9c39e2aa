// Stand-in for the host IDE's UI DSL horizontal alignment of a cell: FILL stretches it over its row.
package com.intellij.ui.dsl.builder

enum class AlignX { FILL }

package j.o

/** Stand-in for the code's hidden-string helper: it hands its argument back as it is and decodes nothing. */
object x {
    fun G(s: String) = s
}

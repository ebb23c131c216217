package com.galsabex.root.platts
class MainActivity : androidx.appcompat.app.AppCompatActivity()

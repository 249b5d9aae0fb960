package com.example.brivitra.ui.adapter

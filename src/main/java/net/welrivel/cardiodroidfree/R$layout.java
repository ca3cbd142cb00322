package net.welrivel.cardiodroidfree;
